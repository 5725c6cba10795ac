package com.zenmelin.puppr.flow.screens;

import text.Strings;

public abstract class SpaceChecks {

    public static final boolean hasNoSpaces(CharSequence value) {
        return containsNoSpaces(value);
    }

    private static final boolean containsNoSpaces(CharSequence value) {
        // Only the plain space counts, so tabs and newlines still pass.
        return !Strings.contains$default(value, " ", false, 2, null);
    }
}
