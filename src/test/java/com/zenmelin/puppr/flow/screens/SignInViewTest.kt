/*
 * Exercises the sign-in screen against an account that was made earlier in the same setup. A
 * successful sign-in opens the main screen with the account's dogs. Wrong credentials show a toast
 * and leave nobody signed in. The forgot-password dialog sends a reset mail. The setup creates the
 * account, signs out and then starts new process state, so the sign-in activity sees only what
 * persists. signIn fills the form, clicks the button, idles and returns the activity that was
 * started.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.state.AppState
import com.google.firebase.auth.FirebaseAuth
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInViewTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: SignInActivity

    /** An account with a dog, made earlier; the user has since signed out and opened sign-in. */
    @Before
    fun anAccountSignedOut() {
        Install.newProcess()
        Install.signIn("owner@example.com")
        Install.save(Puppr("Rex", true))
        // Signing out before the second newProcess leaves the account in place but no current
        // user, which is the state sign-in starts from.
        FirebaseAuth.getInstance().signOut()
        idle()
        Install.newProcess()
        Install.started()
        activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
    }

    /**
     * Returns the next started intent, which is null when sign-in failed and no screen opened.
     */
    private fun signIn(email: String, password: String): Intent? {
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.btn_sign_in).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun signingInOpensTheMainScreenWithTheAccountsDogs() {
        val main = signIn("owner@example.com", "secret1")

        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // These flags clear the task, so Back from the main screen cannot return to sign-in.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
        // The dogs come from the account's saved data, since this process state was started after
        // Rex was saved.
        assertEquals(listOf("Rex"), AppState.pupprs.map { it.name })
    }

    @Test
    fun aWrongPasswordAnUnknownAccountAndAnInvalidEMailAreReported() {
        // The toast is read after each attempt, because ShadowToast.getTextOfLatestToast returns
        // only the most recent toast.
        assertNull(signIn("owner@example.com", "wrong-password"))
        assertEquals(app.getString(R.string.error_wrong_password), ShadowToast.getTextOfLatestToast())
        assertNull(signIn("nobody@example.com", "secret1"))
        assertEquals(app.getString(R.string.error_no_account), ShadowToast.getTextOfLatestToast())
        // An address with no domain is rejected as invalid before any account lookup can report
        // that the account doesn't exist.
        assertNull(signIn("owner", "secret1"))
        assertEquals(app.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun theResetMailIsSentToTheEMailTyped() {
        activity.findViewById<EditText>(R.id.email).setText("owner@example.com")

        // The dialog's email field is filled in from the form's email field, as the next assertion
        // shows, so the user does not need to retype it.
        activity.findViewById<View>(R.id.forgot_password).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("owner@example.com", dialog.findViewById<EditText>(R.id.email)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(app.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast())
    }
}
