/*
 * Backs the email and password preferences with the signed-in account in `State.auth` instead of
 * local storage. Reads return the live email and an empty password, and writes start an account
 * change through `Auth`. While a change runs, a progress indicator is shown if the context is a
 * `MainActivity`. If the server asks for a fresh login, a dialog offers to log in and then retries
 * the same change. Any other outcome puts the stored email back into `emailView`.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zenmelin.puppr.R
import com.zenmelin.puppr.State
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.auth.Auth
import com.yarolegovich.mp.MaterialEditTextPreference
import com.yarolegovich.mp.io.StorageModule

/**
 * `emailView` receives the new email on success and the stored email whenever a change does not go
 * through.
 */
class AccountInfoStorageModule(
        val context: Context,
        val emailView: MaterialEditTextPreference,
        val passwordView: MaterialEditTextPreference) : StorageModule {

    /**
     * There is no state to restore, because every read goes straight to `State.auth`.
     */
    override fun onRestoreInstanceState(savedState: Bundle) { }

    override fun getInt(key: String, defaultVal: Int): Int {
        TODO("not implemented")
    }
    override fun saveInt(key: String, value: Int) {
        TODO("not implemented")
    }
    override fun getBoolean(key: String, defaultVal: Boolean): Boolean {
        TODO("not implemented")
    }
    override fun saveBoolean(key: String, value: Boolean) {
        TODO("not implemented")
    }
    override fun getStringSet(key: String, defaultVal: MutableSet<String>): MutableSet<String> {
        TODO("not implemented")
    }
    override fun saveStringSet(key: String, value: MutableSet<String>) {
        TODO("not implemented")
    }
    override fun onSaveInstanceState(outState: Bundle) {
        TODO("not implemented")
    }

    /**
     * Returns an empty string until auth is initialised, so `State.auth` is only read after
     * `State.isAuthInit` is true. The password is never exposed and always reads as empty. A null
     * email also reads as empty, and an unknown key falls back to `defaultVal` or to an empty
     * string.
     */
    override fun getString(key: String?, defaultVal: String?): String {
        if (!State.isAuthInit)
            return ""
        return when (key) {
            "email" -> State.auth.email ?: ""
            "password" -> ""
            else -> defaultVal ?: ""
        }
    }

    override fun saveString(key: String?, value: String?) {
        when (key) {
            "email" -> {
                val inflater = LayoutInflater.from(context)
                val dialog = inflater.inflate(R.layout.dialog_edittext, null)
                val editText = dialog.findViewById<View>(R.id.edittext) as EditText
                val oldEmail = State.auth.email

                // Saving an unchanged email returns here, so no progress indicator or network
                // change starts. If the stored email is null, the change always goes ahead.
                if (oldEmail != null && oldEmail == value)
                    return

                changeEmail(value)
            }
            "password" -> changePassword(value)
        }
    }

    /**
     * Shows progress first, so every path out of the callbacks below has to dismiss it. On
     * success, the preference shows the new email.
     */
    fun changeEmail(email: String?) {
        if (context is MainActivity)
            context.showProgress(context.getString(R.string.updating_email))

        State.auth.changeEmail(
                email = email,
                success = {
                    if (context is MainActivity)
                        context.dismissProgress()

                    emailView.value = email
                },
                failure = { failureReason ->
                    when (failureReason) {
                        // The positive button dismisses progress and reauthenticates. If that
                        // succeeds, `changeEmail` is called again and shows progress anew; if it
                        // fails, the view reverts. Clicking a button also dismisses an
                        // `AlertDialog`, so the dismiss listener runs after either button too.
                        Auth.FailureReason.REAUTH_IS_REQUIRED -> {
                            AlertDialog.Builder(context)
                                    .setTitle(R.string.login_required)
                                    .setMessage(R.string.login_required_message)
                                    .setPositiveButton(R.string.log_in) { dialog, which ->
                                        if (context is MainActivity) {
                                            context.dismissProgress()
                                            context.reauthenticate(
                                                    success = {
                                                        changeEmail(email)
                                                    },
                                                    failure = {
                                                        emailView.value = State.auth.email
                                                    })
                                        }
                                    }
                                    .setNegativeButton(R.string.cancel) { dialog, which ->
                                        if (context is MainActivity) {
                                            context.dismissProgress()
                                            emailView.value = State.auth.email
                                        }
                                    }
                                    .setOnDismissListener {
                                        if (context is MainActivity) {
                                            context.dismissProgress()
                                            emailView.value = State.auth.email
                                        }
                                    }.show()
                        }
                        else -> {
                            // Undoes the typed value by showing the stored email again, then
                            // reports the reason with a toast.
                            if (context is MainActivity)
                                context.dismissProgress()
                            emailView.value = State.auth.email
                            failureReason.toast(context)
                        }
                    }
                })
    }

    /**
     * Follows the same flow as `changeEmail`, except that no view is updated, because the password
     * preference always reads as empty.
     */
    internal fun changePassword(password: String?) {
        if (context is MainActivity)
            context.showProgress(context.getString(R.string.updating_password))

        State.auth.changePassword(
                password = password,
                success = {
                    if (context is MainActivity)
                        context.dismissProgress()
                },
                failure =  { failureReason ->
                    when (failureReason) {
                        Auth.FailureReason.REAUTH_IS_REQUIRED -> {
                            AlertDialog.Builder(context)
                                    .setTitle(R.string.login_required)
                                    .setMessage(R.string.login_required_message)
                                    .setPositiveButton(R.string.log_in) { dialog, which ->
                                        if (context is MainActivity) {
                                            context.dismissProgress()
                                            // A failed reauthentication needs no action here,
                                            // since there is no password value to revert.
                                            context.reauthenticate(
                                                    success = {
                                                        changePassword(password)
                                                    },
                                                    failure = {})
                                        }
                                    }
                                    .setNegativeButton(R.string.cancel) { dialog, which ->
                                        if (context is MainActivity) {
                                            context.dismissProgress()
                                        }
                                    }
                                    .setOnDismissListener {
                                        if (context is MainActivity) {
                                            context.dismissProgress()
                                        }
                                    }.show()
                        }
                        else -> {
                            if (context is MainActivity)
                                context.dismissProgress()
                            failureReason.toast(context)
                        }
                    }
                })
    }
}
