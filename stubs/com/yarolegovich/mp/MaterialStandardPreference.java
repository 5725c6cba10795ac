// Stand-in for MaterialPreferences' MaterialStandardPreference (com.yarolegovich:mp), which no registry here serves: a clickable row with a title and a summary.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialStandardPreference extends MaterialPreferenceView {
    public MaterialStandardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onStorageModuleChanged() {
        // a standard preference shows no stored value
    }
}
