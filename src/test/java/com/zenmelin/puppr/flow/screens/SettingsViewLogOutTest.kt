/*
 * Drives a signed-in owner with one dog from the settings screen through the log-out confirmation,
 * then checks that the app lands on registration with nobody signed in. The Install helpers reset
 * the process state, sign in and save a dog before MainActivity is built, so the activity starts
 * with an account and a dog. Each UI step is followed by idle(), so that the main-looper work
 * posted by the previous step has run before the next view lookup.
 */
package com.zenmelin.puppr.flow.screens

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.RegistrationActivity
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsViewLogOutTest {
    @Test
    fun loggingOutGoesBackToRegistration() {
        Install.newProcess()
        Install.signIn("owner@example.com")
        Install.save(Puppr("Rex", true))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.showFragment(SettingsFragment())
        idle()

        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.log_out).performClick()
        // Log-out goes through a confirmation dialog, and only its positive button signs out and
        // starts the next screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK together with NEW_TASK drops the task that held the main screen, so Back
        // cannot return to the signed-out main screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertFalse(AppState.auth.isSignedIn())
    }
}
