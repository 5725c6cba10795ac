/*
 * Tests whether a character sequence has no space character. Only U+0020 is matched, so tabs and
 * newlines don't count.
 */
package com.zenmelin.puppr.flow.screens;

import kotlin.text.StringsKt;

public abstract class SpaceChecks {

    public static final boolean hasNoSpaces(CharSequence value) {
        return containsNoSpaces(value);
    }

    private static final boolean containsNoSpaces(CharSequence value) {
        return !StringsKt.contains(value, " ", false);
    }
}
