// Stand-in for Fontain's FontEditText (com.scopely:fontain), which no registry here serves: an EditText in the default font family.
package com.scopely.fontain.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.scopely.fontain.Fontain;

public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context) {
        this(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Fontain.getFont(getTypeface());
        if (font != null) {
            setTypeface(font);
        }
    }
}
