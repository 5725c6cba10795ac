/*
 * Covers the account screen under settings. The tests change the e-mail, reject a malformed
 * e-mail, and check the password dialog's two fields. They re-authenticate when the last sign-in
 * is too old and start Facebook login. Before each test Install starts a new process, signs in and
 * saves a dog. openAccountInfo then builds MainActivity and pushes SettingsAccountInfoFragment on
 * it. The one-field dialogs are filled by id and confirmed, and results are read from
 * AppState.auth, the preference's shown text and toasts.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.state.AppState
import com.facebook.FacebookActivity
import com.google.firebase.auth.FirebaseAuth
import com.yarolegovich.mp.MaterialEditTextPreference
import com.yarolegovich.mp.MaterialStandardPreference
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
class SettingsAccountInfoViewTest {
    /**
     * A getter, so each use fetches the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by openAccountInfo; tests that read it must open the account screen first.
     */
    private lateinit var main: MainActivity

    @Before
    fun anAccountWithADog() {
        Install.newProcess()
        Install.signIn("owner@example.com")
        Install.save(Puppr("Rex", true))
    }

    /** Opens the account screen as settings does: pushed on the main screen's current tab. */
    private fun openAccountInfo(): SettingsAccountInfoView {
        // The activity has to settle before the fragment is pushed, hence the idle between the two
        // steps.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.showFragment(SettingsAccountInfoFragment())
        idle()
        return main.getCurrentFragment()!!.requireView() as SettingsAccountInfoView
    }

    private fun summary(preference: MaterialEditTextPreference) = Install.texts(preference)

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types the text into the open one-field dialog and confirms it. */
    private fun enter(text: String) {
        // The latest dialog must be the one-field dialog just opened, and its field must have the
        // id edittext.
        val dialog = latestAlert()
        dialog.findViewById<EditText>(R.id.edittext)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun theEMailIsShownAndChanged() {
        val email = openAccountInfo().findViewById<MaterialEditTextPreference>(R.id.email)
        assertTrue(summary(email).contains("owner@example.com"))

        email.performClick()
        idle()
        enter("new@example.com")

        assertEquals("new@example.com", AppState.auth.getEmail())
        assertTrue(summary(email).contains("new@example.com"))
    }

    @Test
    fun aMistypedEMailIsReportedAndNoProgressStaysOpen() {
        val email = openAccountInfo().findViewById<MaterialEditTextPreference>(R.id.email)

        email.performClick()
        idle()
        // The text has no @, so the address is rejected.
        enter("cara-at-example")

        assertEquals(app.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast())
        // After the error no dialog is still showing, progress included, and the old address stays
        // shown.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
        assertTrue(summary(email).contains("owner@example.com"))
    }

    @Test
    fun thePasswordDialogChecksBothFieldsBeforeThePasswordChanges() {
        openAccountInfo().findViewById<MaterialEditTextPreference>(R.id.password).performClick()
        idle()
        val dialog = latestAlert()
        val first = dialog.findViewById<EditText>(R.id.edittext)!!
        val second = dialog.findViewById<EditText>(R.id.edittext2)!!
        // Fills both fields and confirms, keeping the same dialog across tries.
        fun change(a: String, b: String) {
            first.setText(a)
            second.setText(b)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }

        // Three characters are rejected as too short.
        change("abc", "abc")
        assertEquals(app.getString(R.string.error_password_too_short), ShadowToast.getTextOfLatestToast())
        // The two entries differ only in the case of the last letter, which counts as a mismatch;
        // the dialog stays open for another try.
        change("newsecret", "newsecreT")
        assertEquals(app.getString(R.string.error_passwords_dont_match), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        change("newsecret", "newsecret")

        // Matching entries of allowed length close the dialog.
        assertFalse(dialog.isShowing)
        val auth = FirebaseAuth.getInstance()
        // Signing out and back in with the new password shows it really took effect.
        auth.signOut()
        auth.signInWithEmailAndPassword("owner@example.com", "newsecret")
        idle()
        assertNotNull(auth.currentUser)
    }

    @Test
    fun aChangeAfterAnOldSignInAsksToSignInAgainThenGoesThrough() {
        // The last sign-in long ago, as the account service keeps it: it now asks for a new one before a change.
        app.getSharedPreferences("firebase-auth", Context.MODE_PRIVATE).edit().putLong("signedInAt", 0).commit()
        // A new process reads the stored sign-in time again, so the old timestamp applies.
        Install.newProcess()
        Install.started()
        val email = openAccountInfo().findViewById<MaterialEditTextPreference>(R.id.email)

        email.performClick()
        idle()
        enter("new@example.com")
        // The change is not applied yet; a login-required alert comes first.
        val loginRequired = latestAlert()
        assertTrue(Install.texts(loginRequired.window!!.decorView).contains(app.getString(R.string.login_required)))
        loginRequired.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting that alert shows a dialog fragment tagged reauth, where the account is entered
        // again.
        val reauth = main.supportFragmentManager.findFragmentByTag("reauth") as DialogFragment
        reauth.requireView().findViewById<EditText>(R.id.email).setText("owner@example.com")
        reauth.requireView().findViewById<EditText>(R.id.password).setText("secret1")
        reauth.requireView().findViewById<View>(R.id.btn_sign_in).performClick()
        idle()

        // After re-authentication the pending change goes through without the address being
        // entered a second time.
        assertEquals("new@example.com", AppState.auth.getEmail())
        assertTrue(summary(email).contains("new@example.com"))
    }

    @Test
    fun facebookConnectStartsTheSdksLogin() {
        val view = openAccountInfo()
        val facebook = view.findViewById<MaterialStandardPreference>(R.id.facebook)
        // Before connecting, the row offers to connect to Facebook.
        assertTrue(Install.texts(facebook).contains(app.getString(R.string.connect_to_facebook)))

        facebook.performClick()
        idle()
        val login = shadowOf(main).nextStartedActivityForResult

        // The click starts the Facebook SDK's login activity for a result.
        assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
    }
}
