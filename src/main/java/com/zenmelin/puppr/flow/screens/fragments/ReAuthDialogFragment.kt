/*
 * Asks a signed-in user for e-mail and password again, re-authenticates through AppState.auth and
 * reports the outcome through onSuccess or onFail. onCreateView finds the fields and wires both
 * buttons. A successful sign-in dismisses the dialog and calls onSuccess. A failure is passed to
 * the error's handleFailure and leaves the dialog open for another try. Cancelling the dialog
 * calls onFail. The forgot-password link opens a second alert that validates an address and
 * requests a reset mail, and onResume gives the dialog a fixed size and centres it.
 */
package com.zenmelin.puppr.flow.screens.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.auth.InputValidator
import app.state.AppState
import com.zenmelin.puppr.R
import com.zenmelin.puppr.misc.getOrNull
import com.zenmelin.puppr.misc.toast
import com.scopely.fontain.views.FontEditText

/**
 * Dialog that asks for credentials again; the caller must assign onSuccess and onFail before it is
 * shown.
 */
class ReAuthDialogFragment: DialogFragment()
{
    /**
     * Lateinit: clicking sign-in before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onSuccess: () -> Unit
    lateinit var onFail: () -> Unit

    /**
     * Found in onCreateView; the click handlers read them through safe calls.
     */
    var email: FontEditText? = null
    var password: FontEditText? = null
    lateinit var loginButton: View
    lateinit var forgotPassword: View

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.reauth_fragment_layout, container, false)

        email = view.findViewById(R.id.email)
        password = view.findViewById(R.id.password)

        loginButton = view.findViewById(R.id.btn_sign_in)
        forgotPassword = view.findViewById(R.id.forgot_password)
    
        loginButton.setOnClickListener {
            // The typed texts go to the server as they are, with no local validation. On failure,
            // handleFailure reports the error while the dialog stays on screen.
            AppState.auth.reauthenticateWithEmail(email?.text.toString(), password?.text.toString(), {
                // Dismiss before the callback so follow-up UI is not opened beneath this dialog.
                dismiss()
                onSuccess()
            }, {it.handleFailure(requireContext())})
        }
    
        forgotPassword.setOnClickListener {
            // Pre-fill the reset dialog with whatever was typed in the login email field.
            val emailText = email?.getOrNull()?.toString()
            // Inflated without a parent, because AlertDialog.Builder attaches it through setView.
            val alertView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_forgot_password, null, false)
            val emailEditText = alertView.findViewById<EditText>(R.id.email)
            emailEditText.setText(emailText)
        
            AlertDialog.Builder(requireContext())
                    .setTitle(R.string.alert_forgot_password)
                    .setView(alertView)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.reset) { _, _ ->
                        val email = emailEditText.getOrNull()?.toString()
                        // The reset email is only requested when validation returns VALID; every
                        // other state just shows a toast.
                        val state = InputValidator.validateEmail(email)
                    
                        when(state)
                        {
                            InputValidator.ValidationResult.VALID ->
                            {
                                // The !! relies on validateEmail returning VALID only for a
                                // non-null address. Failures are reported the same way as on
                                // sign-in.
                                AppState.auth.sendPasswordResetEmail(email!!,
                                        {context?.toast(R.string.forgot_password_sent)},
                                        {it.handleFailure(requireContext())})
                            }
                            else ->
                            {
                                // This inner when is an expression, so it must list every state;
                                // VALID is only there for exhaustiveness.
                                context?.toast(when(state)
                                {
                                    // Empty and malformed addresses share one message. The
                                    // password states map to the short-password message.
                                    InputValidator.ValidationResult.VALID,
                                    InputValidator.ValidationResult.EMAIL_EMPTY,
                                    InputValidator.ValidationResult.EMAIL_INVALID -> R.string.error_email_invalid
                                    InputValidator.ValidationResult.PASSWORD_EMPTY,
                                    InputValidator.ValidationResult.PASSWORD_INVALID -> R.string.error_password_too_short
                                })
                            }
                        }
                    }
                    .create()
                    .show()
        }

        return view
    }

    // Closing the dialog without signing in is the failed re-authentication.
    override fun onCancel(dialog: DialogInterface)
    {
        super.onCancel(dialog)
        onFail()
    }

    override fun onResume()
    {
        super.onResume()
        // Applied in onResume, after the dialog is shown, so the fixed size overrides the default
        // wrap-content window; getDimension gives pixels as a float, truncated by toInt.
        dialog!!.window!!.setLayout(resources.getDimension(R.dimen.reauth_dialog_width).toInt(), resources.getDimension(R.dimen.reauth_dialog_height).toInt())
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }
}
