/*
 * Declares DataHolder, an abstract class with no fields or methods.
 */
package com.zenmelin.puppr.data;

public abstract class DataHolder {}
