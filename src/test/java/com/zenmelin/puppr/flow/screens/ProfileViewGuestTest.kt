/*
 * Checks the guest banner on the profile for a freshly installed, signed-in app with one dog,
 * built straight with Robolectric rather than through a fixture. Sign-up must carry the dog along,
 * and log-in must open the sign-in screen.
 */
package com.zenmelin.puppr.flow.screens

import android.view.View
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileViewGuestTest {
    @Test
    fun aGuestSignsUpWithTheDogOrLogsInFromTheProfileBanner() {
        // Install must run in this order before the activity is built, so the activity starts on
        // the saved dog.
        Install.newProcess()
        Install.signIn()
        Install.save(Puppr("Bella", false))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The test expects pager item 3 to bring up the view holding the guest banner.
        main.viewPager.currentItem = 3
        idle()
        val profile = main.getCurrentFragment()!!.requireView()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.guest_popup).visibility)
        profile.findViewById<View>(R.id.sign_up).performClick()
        val signUp = app.nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        // The dog travels to sign-up as a parcelable under SignUpActivity.extraKey.
        assertEquals("Bella", signUp.getParcelableExtra<Puppr>(SignUpActivity.extraKey)!!.name)
        profile.findViewById<View>(R.id.log_in).performClick()
        assertEquals(SignInActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
