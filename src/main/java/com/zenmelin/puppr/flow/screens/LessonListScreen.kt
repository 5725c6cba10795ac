/*
 * Tells whether a piece of text contains no space character.
 */
package com.zenmelin.puppr.flow.screens

import kotlin.text.contains

/**
 * Only the plain space counts, so tabs, newlines and empty text return true.
 */
fun CharSequence.singleWord(): Boolean = !contains(" ")
