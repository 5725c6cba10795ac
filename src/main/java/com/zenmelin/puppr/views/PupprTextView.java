/*
 * A text view that adds nothing to AppCompatTextView. Its three constructors pass through, so it
 * can be created in code, from layout XML or with a default style attribute.
 */
package com.zenmelin.puppr.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view in its layouts.
 */
public class PupprTextView extends AppCompatTextView {

    public PupprTextView(Context context) {
        super(context);
    }

    public PupprTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PupprTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
