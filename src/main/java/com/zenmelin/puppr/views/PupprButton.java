/*
 * A button that adds nothing to AppCompatButton. Its three constructors pass through, so it can be
 * created in code, from layout XML or with a default style attribute.
 */
package com.zenmelin.puppr.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button in its layouts.
 */
public class PupprButton extends AppCompatButton {

    public PupprButton(Context context) {
        super(context);
    }

    public PupprButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PupprButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
