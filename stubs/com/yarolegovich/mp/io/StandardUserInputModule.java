// Stand-in for MaterialPreferences' StandardUserInputModule (com.yarolegovich:mp), which no registry here serves: a one-field text dialog.
package com.yarolegovich.mp.io;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * Offers only the one-field text dialog, unlike the library's class, which also shows
 * single-choice, multi-choice and colour dialogs.
 */
public class StandardUserInputModule implements UserInputModule {
    protected Context context;

    public StandardUserInputModule(Context context) {
        this.context = context;
    }

    @Override
    public void showEditTextInput(String key, CharSequence title, CharSequence defaultValue, Listener<String> listener) {
        EditText editText = new EditText(context);
        if (defaultValue != null) {
            editText.setText(defaultValue);
            editText.setSelection(defaultValue.length());
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onInput(editText.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
