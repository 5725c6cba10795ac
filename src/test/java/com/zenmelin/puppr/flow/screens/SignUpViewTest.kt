/*
 * Tests the registration intro screen, which opens with the dog as an extra. It covers the three
 * intro pages and their dot indicator, skipping as a guest, moving on to the email form, and
 * starting Facebook login. Each test resets the process state and marks the start screen as done
 * before the activity is built.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.state.AppState
import com.facebook.FacebookActivity
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpViewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        Install.newProcess()
        // The start screen has set up the account service before registration opens.
        Install.started()
    }

    /**
     * Builds and fully sets up the registration activity for the dog given, as its launcher would
     * pass it.
     */
    private fun signUp(dog: Puppr) = Robolectric.buildActivity(SignUpActivity::class.java,
        Intent(app, SignUpActivity::class.java).putExtra(SignUpActivity.extraKey, dog)).setup().get()

    @Test
    fun theIntroPagesSwipeWithTheirDotAndNameTheDog() {
        val activity = signUp(Puppr("Rex", true))
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val dots = activity.findViewById<LinearLayout>(R.id.indicator)

        assertEquals(3, pager.adapter!!.count)
        // At least one intro page names the dog passed in.
        assertTrue(Install.texts(pager).any { it.contains("Rex") })
        pager.currentItem = 2
        idle()

        // At page 2 only the dot for the current page uses the filled circle and the others use
        // the ring, so the list reads ring, ring, circle.
        val filled = (0..2).map { shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.pager_ring, R.drawable.pager_ring, R.drawable.pager_circle), filled)
    }

    @Test
    fun skippingSignsInAsAGuestSavesTheDogAndOpensTheMainScreenWithIt() {
        val activity = signUp(Puppr("Rex", true))

        // Skip signs in anonymously, saves the dog under that guest and starts the main screen.
        activity.findViewById<View>(R.id.skip).performClick()
        idle()
        val main = shadowOf(app).nextStartedActivity

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(AppState.auth.isSignedIn() && AppState.auth.isAnonymous())
        assertEquals(listOf("Rex"), AppState.pupprs.map { it.name })
        // The started intent is then used to build MainActivity, so the current dog is picked from
        // the saved list just as after a real skip.
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        idle()
        assertEquals("Rex", AppState.currentPuppr?.name)
    }

    @Test
    fun signingUpByEMailOpensTheEMailFormWithTheDog() {
        val activity = signUp(Puppr("Rex", true))

        // The started intent is read without idling, so the click starts the email form directly.
        activity.findViewById<View>(R.id.btn_email).performClick()
        val form = shadowOf(app).nextStartedActivity

        assertEquals(SignUpEmailActivity::class.java.name, form.component!!.className)
        assertEquals("Rex", form.getParcelableExtra<Puppr>(SignUpEmailActivity.extraKey)!!.name)
    }

    @Test
    fun facebookStartsTheSdksLogin() {
        val activity = signUp(Puppr("Rex", true))

        activity.findViewById<View>(R.id.facebook).performClick()
        idle()
        // The SDK's login is started for a result from the registration activity itself. That is
        // why the intent is read from the activity's shadow and not from the application's.
        val login = shadowOf(activity).nextStartedActivityForResult

        assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
    }
}
