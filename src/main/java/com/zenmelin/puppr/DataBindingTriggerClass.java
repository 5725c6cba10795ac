package com.zenmelin.puppr;

// blank class inside [com.zenmelin.puppr] package to trigger creation of data-binding classes
public class DataBindingTriggerClass{ }
