/*
 * Overrides StandardUserInputModule's text-input dialog. A request typed "password" opens a
 * two-field dialog that checks the entries before reporting them. Any other type opens a
 * single-field dialog with optional default text. Both paths pass the entered string to the
 * listener's onInput, and cancel reports nothing.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.helpers.ViewUtils
import com.zenmelin.dogtrainer.R
import com.yarolegovich.mp.io.StandardUserInputModule
import com.yarolegovich.mp.io.UserInputModule

class PasswordDialog(context: Context) : StandardUserInputModule(context) {

    override fun showEditTextInput(
        type: String?,
        title: CharSequence?,
        defaultText: CharSequence?,
        listener: UserInputModule.Listener<String>
    ) {
        // Putting the literal first means a null type needs no separate check and goes to the
        // single-field branch.
        if ("password" == type) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null)

            val password: EditText = view.findViewById(R.id.edittext)
            val confirmation: EditText = view.findViewById(R.id.edittext2)

            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.change, null)
                .create()

            // The positive button is wired after showing so that it only closes the dialog on valid input
            dialog.setOnShowListener { di: DialogInterface ->
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // Replacing the shown button's click listener bypasses the automatic dismissal, so
                // a failed check leaves the dialog open with its entries intact.
                button.setOnClickListener { _: View ->
                    if (validatePasswords(ViewUtils.getTextOrNull(password), ViewUtils.getTextOrNull(confirmation))) {
                        // Only the first field is sent, since validation has already shown that it
                        // equals the confirmation.
                        listener.onInput(password.text.toString())
                        di.dismiss()
                    }
                }
            }

            dialog.show()
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null)

            val et: EditText = view.findViewById(R.id.edittext)

            if (defaultText != null) {
                et.setText(defaultText)
                // This places the cursor after the default text; for example, a length of 4 puts
                // it at index 4.
                et.setSelection(defaultText.length)
            }

            AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
                    listener.onInput(
                        et.text.toString()
                    )
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Shows an error toast and returns false if the password is shorter than 6 characters
     * or the two entries differ.
     */
    private fun validatePasswords(pass1: CharSequence?, pass2: CharSequence?): Boolean {
        @StringRes val message: Int
        // The checks run in order, so a null or short first entry (for example, 5 characters)
        // reports "too short" even when the two entries also differ.
        if (pass1 == null || pass1.length < 6) {
            message = R.string.error_password_too_short
        } else if (pass1.toString() != pass2.toString()) {
            message = R.string.error_passwords_dont_match
        } else {
            return true
        }
        ViewUtils.showToast(context, message)
        return false
    }

}
