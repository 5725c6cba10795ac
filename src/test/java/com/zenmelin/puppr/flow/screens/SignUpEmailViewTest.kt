/*
 * Covers the email sign-up form, which opens with the dog passed in as a parcelable extra. A valid
 * form creates the account, keeps the dog and opens the main screen. An invalid address, a short
 * password or an address already in use each show a matching toast and leave the user signed out.
 * A guest who signs up keeps the same user id and all of the guest's dogs. Every test starts from
 * Install.newProcess, and signUp builds a fresh activity for each attempt, so input from an
 * earlier attempt never carries over.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.state.AppState
import com.google.firebase.auth.FirebaseAuth
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpEmailViewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() = Install.newProcess()

    /** Fills in the form for the dog and sends it; gives the screen that opens, if any. */
    private fun signUp(dog: Puppr, email: String, password: String): Intent? {
        // The dog travels in the launch intent under SignUpEmailActivity.extraKey, the same way
        // the registration screen passes it on.
        val activity = Robolectric.buildActivity(SignUpEmailActivity::class.java,
            Intent(app, SignUpEmailActivity::class.java).putExtra(SignUpEmailActivity.extraKey, dog)).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.sign_up).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun signingUpSavesTheDogAndOpensTheMainScreenWithIt() {
        // Marks the start screen as done before the form opens, so the account service is ready
        // when sign-up runs.
        Install.started()

        val main = signUp(Puppr("Rex", true), "owner@example.com", "secret1")

        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertEquals("owner@example.com", AppState.auth.getEmail())
        assertFalse(AppState.auth.isAnonymous())
        assertEquals(listOf("Rex"), AppState.pupprs.map { it.name })
        assertEquals("Rex", AppState.currentPuppr?.name)
    }

    @Test
    fun anInvalidEMailAWeakPasswordAndAnEMailInUseAreReported() {
        // The taken address is registered and then signed out. Because of that, the third attempt
        // fails on the duplicate address and not on someone already being signed in.
        Install.signIn("taken@example.com")
        FirebaseAuth.getInstance().signOut()
        idle()
        Install.started()

        assertNull(signUp(Puppr("Rex", true), "not-an-email", "secret1"))
        assertEquals(app.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast())
        // A three-character password is rejected as too short, while the seven-character "secret1"
        // used in the other attempts passes.
        assertNull(signUp(Puppr("Rex", true), "new@example.com", "abc"))
        assertEquals(app.getString(R.string.error_password_too_short), ShadowToast.getTextOfLatestToast())
        assertNull(signUp(Puppr("Rex", true), "taken@example.com", "secret1"))
        assertEquals(app.getString(R.string.error_email_in_use), ShadowToast.getTextOfLatestToast())
        // After the failed attempts, none of them has left a current user.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun aGuestWhoSignsUpKeepsTheGuestsDogs() {
        // Starts as a guest with two dogs. Only Bella is handed to the form.
        Install.signIn()
        val bella = Install.save(Puppr("Bella", false))
        Install.save(Puppr("Max", true))
        val guestId = AppState.auth.getId()

        val main = signUp(bella, "owner@example.com", "secret1")

        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // The id is unchanged, so the guest account was upgraded in place rather than a new
        // account being created. That is why Max, which was never passed to the form, is still
        // listed.
        assertEquals(guestId, AppState.auth.getId())
        assertFalse(AppState.auth.isAnonymous())
        assertEquals(setOf("Bella", "Max"), AppState.pupprs.map { it.name }.toSet())
    }
}
