// Stand-in for Fontain's FontTextView (com.scopely:fontain), which no registry here serves: a TextView in the default font family.
package com.scopely.fontain.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.scopely.fontain.Fontain;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Fontain.getFont(getTypeface());
        if (font != null) {
            setTypeface(font);
        }
    }
}
