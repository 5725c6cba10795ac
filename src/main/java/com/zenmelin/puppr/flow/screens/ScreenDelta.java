/*
 * Declares ScreenDelta, an abstract class whose body is empty.
 */
package com.zenmelin.puppr.flow.screens;

public abstract class ScreenDelta {}
