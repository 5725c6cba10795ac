/*
 * Enumerates three sign-up pages in declaration order. Each pairs a drawable resource id with a
 * string resource id, both fixed at construction and read back through the two getters.
 */
package com.zenmelin.puppr.flow.screens;

import com.zenmelin.dogtrainer.R;

public enum SignUpPage {
    FIRST(R.drawable.signup_1, R.string.sign_up_pager_1),
    SECOND(R.drawable.signup_2, R.string.sign_up_pager_2),
    THIRD(R.drawable.signup_3, R.string.sign_up_pager_3);

    private final int iconResId;
    private final int titleResId;

    public final int getIconResId() {
        return iconResId;
    }

    public final int getTitleResId() {
        return titleResId;
    }

    SignUpPage(int iconResId, int titleResId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }
}
