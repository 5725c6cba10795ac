// Stand-in for MaterialPreferences' MaterialEditTextPreference (com.yarolegovich:mp), which no registry here serves: a row showing a text value, edited through the UserInputModule and saved through the StorageModule.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialEditTextPreference extends MaterialPreferenceView {
    private final CharSequence summaryText;
    private String value;

    public MaterialEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        summaryText = summaryView.getText();
        setOnClickListener(v -> userInputModule.showEditTextInput(key, titleView.getText(), value, input -> {
            storageModule.saveString(key, input);
            // what the module holds after saving: a module may take the new value only later
            setValue(storageModule.getString(key, defaultValue));
        }));
        onStorageModuleChanged();
    }

    public String getValue() {
        return value;
    }

    /** Shows the value; saving goes through the storage module. */
    public void setValue(String value) {
        this.value = value;
        setSummary(value == null || value.isEmpty() ? summaryText : value);
    }

    @Override
    protected void onStorageModuleChanged() {
        setValue(storageModule.getString(key, defaultValue));
    }
}
