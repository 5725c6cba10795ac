package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.callbacks.AuthError
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.yarolegovich.mp.MaterialEditTextPreference
import storage.PreferenceStorage

/**
 * Preference storage for the account screen: reads the signed-in email and
 * pushes email and password changes to the auth service.
 */
class AccountPreferenceStore(val context: Context, val emailView: MaterialEditTextPreference, private val passwordView: MaterialEditTextPreference) : PreferenceStorage {

    override fun setBoolean(key: String?, value: Boolean) {
        TODO("not implemented")
    }

    override fun setInt(key: String?, value: Int) {
        TODO("not implemented")
    }

    /**
     * Only the "email" and "password" keys trigger work; other keys are ignored and nothing is
     * stored locally.
     */
    override fun setString(key: String?, value: String?) {
        if (key == "email") {
            val factory = LayoutInflater.from(context)
            val dialogView: View = factory.inflate(R.layout.dialog_edittext, null)
            val editText = dialogView.findViewById<View>(R.id.edittext) as EditText
            // Saving the address the account already has returns here, so no progress indicator or
            // auth request starts.
            if (AppState.auth.getEmail() == value) {
                return
            }
            updateEmail(value)
        } else if (key == "password") {
            updatePassword(value)
        }
    }

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        TODO("not implemented")
    }

    override fun getInt(key: String?, defaultValue: Int): Int {
        TODO("not implemented")
    }

    /**
     * Before auth is ready, every key yields "" and defaultValue is ignored. After that, the
     * password always reads as "" so the field never shows a stored value. Unknown keys fall back
     * to defaultValue, or "" when that is null.
     */
    override fun getString(key: String?, defaultValue: String?): String? {
        if (!AppState.isAuthReady()) {
            return ""
        }

        return when (key) {
            "email" -> AppState.auth.getEmail() ?: ""
            "password" -> ""
            else -> defaultValue ?: ""
        }
    }

    /**
     * email must be non-null, since the !! throws NullPointerException otherwise. The progress
     * shown here is hidden by whichever callback the auth service invokes.
     */
    fun updateEmail(email: String?) {
        if (context is MainActivity) {
            context.showProgress(context.getString(R.string.updating_email))
        }
        AppState.auth.updateEmail(email!!, EmailUpdateSuccessAction(email), EmailUpdateFailureHandler(email))
    }

    /**
     * The password must be non-null for the same !! reason. RetryPasswordUpdateAction calls this
     * again after reauthentication.
     */
    private fun updatePassword(password: String?) {
        if (context is MainActivity) {
            context.showProgress(context.getString(R.string.updating_password))
        }
        AppState.auth.updatePassword(password!!, DismissProgressAction(), PasswordUpdateFailureHandler(password))
    }

    /**
     * This is the success callback for password updates; it only hides progress, as the password
     * field has no value to refresh.
     */
    private inner class DismissProgressAction : () -> Unit {

        override fun invoke() {
            if (context is MainActivity) {
                context.dismissProgress()
            }
        }
    }

    /**
     * The preference view receives the new email only here, after the service accepts the change.
     */
    private inner class EmailUpdateSuccessAction(private val email: String) : () -> Unit {

        override fun invoke() {
            if (context is MainActivity) {
                context.dismissProgress()
            }
            emailView.setValue(email)
        }
    }

    /**
     * This handler keeps the password so that a retry after login can resend it.
     */
    private inner class PasswordUpdateFailureHandler(private val password: String) : (AuthError) -> Unit {

        override fun invoke(error: AuthError) {
            onAuthError(error)
        }

        private fun onAuthError(error: AuthError) {
            when (error) {
                AuthError.REAUTH_IS_REQUIRED -> {
                    AlertDialog.Builder(context)
                            .setTitle(R.string.login_required)
                            .setMessage(R.string.login_required_message)
                            .setPositiveButton(R.string.log_in) { dialogInterface: DialogInterface, which: Int ->
                                if (context is MainActivity) {
                                    context.dismissProgress()
                                    // A successful login reruns the same password update with
                                    // fresh callbacks, so a second reauth failure shows this
                                    // dialog again. A failed login does nothing more, because
                                    // NoOpAction is passed.
                                    context.reauthenticate(RetryPasswordUpdateAction(this@AccountPreferenceStore, password), NoOpAction.instance)
                                }
                            }
                            .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, which: Int ->
                                if (context is MainActivity) {
                                    context.dismissProgress()
                                }
                            }
                            .setOnDismissListener {
                                // This listener also fires after either button, since a button
                                // click dismisses the dialog. Calling dismissProgress here covers
                                // closing the dialog by other means as well.
                                dialogInterface ->
                                if (context is MainActivity) {
                                    context.dismissProgress()
                                }
                            }
                            .show()
                }
                else -> { DismissProgressAction()(); error.handleFailure(context) }
            }
        }
    }

    /**
     * This follows the same flow as the password handler, but every exit other than a successful
     * retry resets emailView to the account's current email.
     */
    private inner class EmailUpdateFailureHandler(private val email: String) : (AuthError) -> Unit {

        override fun invoke(error: AuthError) {
            onAuthError(error)
        }

        private fun onAuthError(error: AuthError) {
            when (error) {
                AuthError.REAUTH_IS_REQUIRED -> {
                    AlertDialog.Builder(context)
                            .setTitle(R.string.login_required)
                            .setMessage(R.string.login_required_message)
                            .setPositiveButton(R.string.log_in) { dialogInterface: DialogInterface, which: Int ->
                                if (context is MainActivity) {
                                    context.dismissProgress()
                                    // A successful login retries the email change, while a failed
                                    // login runs ResetEmailViewAction to restore the view.
                                    context.reauthenticate(RetryEmailUpdateAction(this@AccountPreferenceStore, email), ResetEmailViewAction(this@AccountPreferenceStore))
                                }
                            }
                            .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, which: Int ->
                                if (context is MainActivity) {
                                    context.dismissProgress()
                                    emailView.setValue(AppState.auth.getEmail())
                                }
                            }
                            .setOnDismissListener {
                                // This runs after Log in too, resetting the view before the retry
                                // finishes. EmailUpdateSuccessAction later sets the new email.
                                dialogInterface ->
                                if (context is MainActivity) {
                                    context.dismissProgress()
                                    emailView.setValue(AppState.auth.getEmail())
                                }
                            }
                            .show()
                }
                else -> { DismissProgressAction()(); error.handleFailure(context) }
            }

        }
    }

    /**
     * It is a nested class rather than an inner one, so it holds the store explicitly. Invoking it
     * starts a completely new update, progress included.
     */
    private class RetryPasswordUpdateAction(private val store: AccountPreferenceStore, private val password: String) : () -> Unit {

        override fun invoke() {
            store.updatePassword(password)
        }

    }

    private class RetryEmailUpdateAction(private val store: AccountPreferenceStore, private val email: String) : () -> Unit {

        override fun invoke() {
            store.updateEmail(email)
        }

    }

    private class ResetEmailViewAction(private val store: AccountPreferenceStore) : () -> Unit {

        override fun invoke() {
            // This restores the view to whatever email the auth account currently reports.
            store.emailView.setValue(AppState.auth.getEmail())
        }

    }

    private class NoOpAction : () -> Unit {

        override fun invoke() { }

        companion object {

            /**
             * One shared instance is enough because the action holds no state.
             */
            val instance = NoOpAction()

        }
    }
}
