/*
 * Runs a sign-up form that reads an email and password, validates them and creates an account
 * through AppState.auth. When account creation succeeds, it saves the held Puppr, makes it
 * current, unlocks a badge and restarts into MainActivity on a cleared task. Progress is shown and
 * dismissed through the host activity, which is cast to SignUpEmailActivity, so the view must be
 * hosted there. updatePuppr has to supply a value before sign-up succeeds, or nothing is saved.
 * The password field's Done key goes through the same submit path as the button.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge

import app.auth.InputValidator
import app.auth.InputValidator.ValidationResult
import helpers.findAppCompatActivity
import helpers.getTextOrNull
import helpers.showToast
import app.state.AppState
import app.auth.FirebaseAuthService

class SignUpEmailView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Read only inside the success callback, at the moment sign-up completes, so a value set while
     * the request is in flight is still used.
     */
    private var puppr: Puppr? = null

    fun updatePuppr(value: Puppr?) {
        // A null argument is ignored, so this method can replace the stored value but never clear
        // it.
        value?.let { puppr = it }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The children exist only after inflation finishes, which is why lookup and listener
        // wiring happen here rather than in the constructor.
        val email = findViewById<EditText>(R.id.email)
        val password = findViewById<EditText>(R.id.password)
        val submit = findViewById<View>(R.id.sign_up)

        submit.setOnClickListener { btn ->
            submitSignUp(email, password, btn)
        }
        password.setOnEditorActionListener { v, actionId, event ->
            onPasswordEditorAction(submit, v, actionId, event)
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs after the click.
            false
        }
    }

    private fun submitSignUp(emailField: EditText, passwordField: EditText, view: View) {
        // Surrounding spaces are dropped before validation, and a field with no text stays null
        // for the validator to judge.
        val currentEmail: String? = emailField.getTextOrNull()?.toString()?.trim()
        val currentPassword: String? = passwordField.getTextOrNull()?.toString()?.trim()

        val validationResult = InputValidator.validate(currentEmail, currentPassword)
        // When auth is not ready the tap does nothing at all: no progress, no toast, even for
        // invalid input.
        if (AppState.isAuthReady()) {
            when (validationResult) {
                ValidationResult.VALID -> {
                    (findAppCompatActivity(this) as SignUpEmailActivity).showProgress(R.string.creating_account)
                    val authRepository = AppState.auth
                    // The two branches differ only in that the other branch puts the restore extra
                    // on the MainActivity intent.
                    if (authRepository is FirebaseAuthService) {
                        // The !! assertions throw if validate reports VALID for a null email or
                        // password.
                        authRepository.createUserWithEmail(currentEmail!!, currentPassword!!, { firebaseUser ->
                            val currentPuppr = puppr
                            // Nothing is saved and no navigation happens unless updatePuppr
                            // supplied a value first; the progress closes either way.
                            if (currentPuppr != null) {
                                AppState.onAuthChanged()
                                    AppState.savePuppr(currentPuppr, { savedPuppr ->
                                        (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                                        AppState.setCurrentPuppr(savedPuppr)
                                        AppState.unlockUserBadges(context, setOf(Badge.HELLO_FRIEND))
                                         val intent : Intent  = Intent(context, MainActivity::class.java)
                                         // CLEAR_TASK together with NEW_TASK empties the back
                                         // stack, so Back from MainActivity cannot return to the
                                         // sign-up screens.
                                         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        findAppCompatActivity(this)?.startActivity(intent)
                                    }, {
                                        (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                                        context.showToast(R.string.unknown_error)
                                    })
                            } else (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                        }, { exception ->
                            (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                            // Account-creation errors go to handleFailure with this view's context
                            // after the progress is closed.
                            exception.handleFailure(context)
                        })
                    } else {
                        authRepository.createUserWithEmail(currentEmail!!, currentPassword!!, { firebaseUser ->
                            val currentPuppr = puppr
                            if (currentPuppr != null) {
                                AppState.onAuthChanged()
                                AppState.savePuppr(currentPuppr, { savedPuppr ->
                                    (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                                    AppState.setCurrentPuppr(savedPuppr)
                                    AppState.unlockUserBadges(context, setOf(Badge.HELLO_FRIEND))
                                     val intent : Intent  = Intent(context, MainActivity::class.java)
                                     // Only accounts created through a non-Firebase auth service
                                     // start MainActivity with this extra set to true.
                                     intent.putExtra(MainActivity.getRestoreExtra(),true)
                                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                    findAppCompatActivity(this)?.startActivity(intent)
                                }, {
                                    (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                                    context.showToast(R.string.unknown_error)
                                })
                            } else (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                        }, { exception ->
                            (findAppCompatActivity(this) as SignUpEmailActivity).dismissProgress()
                            exception.handleFailure(context)
                        })
                    }
                }

                else -> {

                    // VALID has to be listed because the when must be exhaustive, although it
                    // cannot reach here; for example, PASSWORD_EMPTY shows the password-too-short
                    // message and EMAIL_EMPTY shows the invalid-email one.
                    context.showToast(when (validationResult) {
                        ValidationResult.PASSWORD_EMPTY,
                        ValidationResult.PASSWORD_INVALID -> R.string.error_password_too_short
                        ValidationResult.EMAIL_EMPTY,
                        ValidationResult.EMAIL_INVALID,
                        ValidationResult.VALID -> R.string.error_email_invalid
                    })
                }
            }
        }
    }

    private fun onPasswordEditorAction(submit: View, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // performClick runs the button's listener, which is submitSignUp, so Done behaves
            // exactly like tapping sign-up.
            submit.performClick()
            return false
        }
        return false
    }
}
