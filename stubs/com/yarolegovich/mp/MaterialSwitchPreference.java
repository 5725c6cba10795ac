// Stand-in for MaterialPreferences' MaterialSwitchPreference (com.yarolegovich:mp), which no registry here serves: a row with a switch whose state is saved under its key.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class MaterialSwitchPreference extends MaterialPreferenceView {
    private final SwitchCompat switchView;
    private final CompoundButton.OnCheckedChangeListener saveOnChange =
            (button, checked) -> storageModule.saveBoolean(key, checked);

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchView = new SwitchCompat(context);
        addView(switchView);
        setOnClickListener(v -> switchView.toggle());
        onStorageModuleChanged();
    }

    private boolean defaultBoolean() {
        return Boolean.parseBoolean(defaultValue);
    }

    public boolean getValue() {
        return storageModule.getBoolean(key, defaultBoolean());
    }

    @Override
    protected void onStorageModuleChanged() {
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(getValue());
        switchView.setOnCheckedChangeListener(saveOnChange);
    }
}
