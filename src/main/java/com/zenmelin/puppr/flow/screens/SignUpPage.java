package com.zenmelin.puppr.flow.screens;

import com.zenmelin.dogtrainer.R;

public enum SignUpPage {
    /**
     * Icon ids are literal ints rather than R references, so regenerating resources does not
     * update them.
     */
    FIRST(2131231158, R.string.sign_up_pager_1),
    SECOND(2131231159, R.string.sign_up_pager_2),
    THIRD(2131231160, R.string.sign_up_pager_3);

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
