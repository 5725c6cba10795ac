/*
 * Replaces the text-input dialog of a preference input module. The key "password" gets a two-field
 * dialog that checks the entry before reporting it, and any other key gets a single field whose
 * text goes to the listener on OK.
 */
package com.zenmelin.puppr.flow.screens.settings

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zenmelin.puppr.R
import com.zenmelin.puppr.misc.getOrNull
import com.zenmelin.puppr.misc.toast
import com.yarolegovich.mp.io.StandardUserInputModule
import com.yarolegovich.mp.io.UserInputModule

class PupprUserInputModule(context: Context) : StandardUserInputModule(context) {

    override fun showEditTextInput(key: String?, title: CharSequence?, defaultValue: CharSequence?, listener: UserInputModule.Listener<String>) {
        if ("password" != key) {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null)
            val editText = dialogView.findViewById<EditText>(R.id.edittext)
            if (defaultValue != null) {
                editText.setText(defaultValue)
                // Places the cursor after the prefilled text instead of at its start.
                editText.setSelection(defaultValue.length)
            }
            AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok) { _, _ -> listener.onInput(editText.text.toString()) }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        } else {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null)
            val editText1 = dialogView.findViewById<EditText>(R.id.edittext)
            val editText2 = dialogView.findViewById<EditText>(R.id.edittext2)
            val dialog = AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(dialogView)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.change, null)
                    .create()

            // Replace the positive button handler so the dialog stays open while the input is invalid
            dialog.setOnShowListener {
                // The button exists only once the dialog is shown, which is why it is looked up in
                // the show listener; the dialog is dismissed only when validate passes, and the
                // listener receives the first field's text.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val pw1 = editText1.getOrNull()
                    val pw2 = editText2.getOrNull()
                    if (validate(pw1, pw2)) {
                        listener.onInput(editText1.text.toString())
                        dialog.dismiss()
                    }
                }
            }

            dialog.show()
        }
    }

    /**
     * Checks length before matching, so a short first entry reports only the too-short error; e.g.
     * "abc12" fails on length, while "abc123" against "abc124" fails on the match and shows that
     * toast.
     */
    private fun validate(pw1: CharSequence?, pw2: CharSequence?) =
        if (pw1 == null || pw1.length < 6) {
            context.toast(R.string.error_password_too_short)

            false
        } else {
            if (pw1.toString() != pw2.toString()) {
                context.toast(R.string.error_passwords_dont_match)

                false
            } else
                true
        }
}
