// Stand-in for the common part of MaterialPreferences' preference views (com.yarolegovich:mp), which no registry here serves: a row with a title and a summary over a key in a StorageModule.
package com.yarolegovich.mp;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yarolegovich.mp.io.SharedPreferenceStorageModule;
import com.yarolegovich.mp.io.StandardUserInputModule;
import com.yarolegovich.mp.io.StorageModule;
import com.yarolegovich.mp.io.UserInputModule;

/**
 * Layout attributes, without a namespace (a text or a @string reference):
 * mp_key, mp_title, mp_summary, mp_default_value.
 */
public abstract class MaterialPreferenceView extends LinearLayout {
    protected final String key;
    protected final String defaultValue;
    protected final TextView titleView;
    protected final TextView summaryView;
    protected StorageModule storageModule;
    protected UserInputModule userInputModule;

    public MaterialPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        key = attribute(attrs, "mp_key");
        defaultValue = attribute(attrs, "mp_default_value");
        storageModule = new SharedPreferenceStorageModule(PreferenceManager.getDefaultSharedPreferences(context));
        userInputModule = new StandardUserInputModule(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            setBackgroundResource(background.resourceId);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(titleView);
        texts.addView(summaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        titleView.setText(attribute(attrs, "mp_title"));
        setSummary(attribute(attrs, "mp_summary"));
    }

    private String attribute(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int resId = attrs.getAttributeResourceValue(null, name, 0);
        return resId != 0 ? getContext().getString(resId) : attrs.getAttributeValue(null, name);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
    }

    void setStorageModule(StorageModule storageModule) {
        this.storageModule = storageModule;
        onStorageModuleChanged();
    }

    void setUserInputModule(UserInputModule userInputModule) {
        this.userInputModule = userInputModule;
    }

    /** Shows the value that the new storage module holds. */
    protected abstract void onStorageModuleChanged();
}
