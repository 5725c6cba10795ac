/*
 * Wires up the sign-in screen once its layout is inflated, attaching listeners to the Facebook
 * button, the email and password form, the keyboard Done action and the forgot-password link.
 * Email sign-in and password reset check input with InputValidator and show a toast for each
 * failure. Facebook login results come back through the host SignInActivity's callbackManager. A
 * successful sign-in on either path opens MainActivity, and several handlers cast the host to
 * SignInActivity, so the view must live in one.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.auth.AbstractToastErrorHandler
import app.callbacks.AuthError
import app.auth.InputValidator
import app.auth.InputValidator.ValidationResult.*
import app.helpers.findAppCompatActivity
import app.helpers.getTextOrNull
import app.helpers.showToast
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class SignInView : LinearLayout {
  lateinit var activity: AppCompatActivity

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  /**
   * Logs out any existing Facebook session, then registers a callback and starts an
   * email-permission login; the callback only fires once the host activity forwards its activity
   * result to callbackManager.
   */
  private fun onFacebookClick(view: View) {
    LoginManager.getInstance().logOut()
    LoginManager.getInstance().registerCallback((findAppCompatActivity() as SignInActivity).callbackManager, object : AbstractToastErrorHandler(context) {
      override fun onSuccess(result: LoginResult) {
        // The Facebook access token is exchanged for an app sign-in, and failures go to the
        // AuthError's own handler.
        AppState.auth.signInWithFacebook(result.accessToken.token, {
          Intent(context, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a new task, so Back
            // cannot return to sign-in.
            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            findAppCompatActivity()?.startActivity(this)
          }
        }, {
          it.handleFailure(context)
        })
      }
    })
    findAppCompatActivity()?.let { appCompatActivity ->
      LoginManager.getInstance().logInWithReadPermissions(appCompatActivity, listOf("email"))
    }
  }

  private fun onSignInClick(emailInput: EditText, passwordInput: EditText, view: View) {
    val email = emailInput.getTextOrNull()?.toString()
    val password = passwordInput.getTextOrNull()?.toString()

    val result = InputValidator.validate(email, password)

    fun onSuccess() {
      (findAppCompatActivity() as SignInActivity).dismissProgressDialog()
      Intent(context, MainActivity::class.java).apply {
        this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        findAppCompatActivity()?.startActivity(this)
      }
    }

    fun onError(err: AuthError) {
      (findAppCompatActivity() as SignInActivity).dismissProgressDialog()
      err.handleFailure(context)
    }

    // Nothing happens, not even a validation toast, unless AppState reports auth as ready.
    if (AppState.isAuthReady())
      when (result) {
        // The progress dialog shown here is dismissed in both onSuccess and onError, so any new
        // outcome path must dismiss it too.
        VALID -> {
          (findAppCompatActivity() as SignInActivity).showProgressDialog(R.string.signing_in)
          // The !! assertions rely on a VALID result meaning both fields held text.
          AppState.auth.signInWithEmail(email!!, password!!, { authResult ->
            onSuccess()
          }, { err ->
            onError(err)
          })
        }
        EMAIL_EMPTY, EMAIL_INVALID -> {
          context.showToast(R.string.error_email_invalid)
        }
        PASSWORD_EMPTY, PASSWORD_INVALID -> {
          context.showToast(R.string.error_password_too_short)
        }
      }
  }

  // The keyboard's Done action submits the sign-in form
  private fun onPasswordEditorAction(signInButton: View, textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      signInButton.performClick()
    }
    // Returning false leaves the event unconsumed, so the keyboard's default Done handling still
    // runs after the click.
    return false
  }

  private fun onForgotPasswordClick(emailInput: EditText, view: View) {
    val defaultText = emailInput.getTextOrNull()?.toString()
    // Inflated without a parent because the dialog attaches it, and prefilled with the sign-in
    // email field's current text, which may be empty.
    val alertForgotPasswordView = LayoutInflater.from(context).inflate(R.layout.alert_forgot_password, null, false)
    val alertEmailInput = alertForgotPasswordView.findViewById<EditText>(R.id.email)
    alertEmailInput.setText(defaultText)

    with(AlertDialog.Builder(context)) {
      this.setTitle(R.string.alert_forgot_password)
      this.setView(alertForgotPasswordView)
      this.setNegativeButton(R.string.cancel, null)
      // Reset reads the address from the dialog's own field, not from the sign-in form.
      this.setPositiveButton(R.string.reset) { dialog, which ->
        onResetPasswordClick(alertEmailInput, dialog, which)
      }
      this.create().show()
    }
  }

  private fun onResetPasswordClick(alertEmailInput: EditText, dialog: DialogInterface, which: Int) {
    val newEmail = alertEmailInput.getTextOrNull()?.toString()
    val result = InputValidator.validateEmail(newEmail)
    when (result) {
      VALID -> {
        AppState.auth.sendPasswordResetEmail(newEmail!!, {
          context.showToast(R.string.forgot_password_sent)
        }, { err ->
          err.handleFailure(context)
        })
      }
      EMAIL_EMPTY, EMAIL_INVALID -> {
        context.showToast(R.string.error_email_invalid)
      }
      PASSWORD_EMPTY, PASSWORD_INVALID -> {
        context.showToast(R.string.error_password_too_short)
      }
    }
  }

  /**
   * Listeners are attached here because child views exist only after inflation, and each lambda
   * captures the inputs its handler reads.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()

    val facebookButton = findViewById<Button>(R.id.facebook)
    val emailInput = findViewById<EditText>(R.id.email)
    val passwordInput = findViewById<EditText>(R.id.password)
    val signInButton = findViewById<View>(R.id.btn_sign_in)
    val forgotPassword = findViewById<View>(R.id.forgot_password)

    facebookButton.setOnClickListener(::onFacebookClick)
    signInButton.setOnClickListener { view ->
      onSignInClick(emailInput, passwordInput, view)
    }

    passwordInput.setOnEditorActionListener { view, actionId, event ->
      onPasswordEditorAction(signInButton, view, actionId, event)
    }

    forgotPassword.setOnClickListener { view ->
      onForgotPasswordClick(emailInput, view)
    }
  }
}
