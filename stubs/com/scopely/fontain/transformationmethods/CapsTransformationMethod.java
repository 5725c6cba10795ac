// Stand-in for Fontain's CapsTransformationMethod (com.scopely:fontain), which no registry here serves: capitals at the start of each word or each sentence.
package com.scopely.fontain.transformationmethods;

import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.view.View;

public enum CapsTransformationMethod implements TransformationMethod {
    /** "add a dog" -> "Add A Dog" */
    WORD,
    /** "add a dog. then train" -> "Add a dog. Then train" */
    SENTENCE;

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null) {
            return null;
        }
        char[] chars = source.toString().toCharArray();
        boolean atStart = true;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (Character.isLetterOrDigit(c)) {
                if (atStart) {
                    chars[i] = Character.toUpperCase(c);
                }
                atStart = false;
            } else if (this == WORD ? Character.isWhitespace(c) : (c == '.' || c == '!' || c == '?')) {
                atStart = true;
            }
        }
        String text = new String(chars);
        if (!(source instanceof Spanned)) {
            return text;
        }
        SpannableString spanned = new SpannableString(text);
        TextUtils.copySpansFrom((Spanned) source, 0, source.length(), null, spanned, 0);
        return spanned;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // the transformation is the same with or without focus
    }
}
