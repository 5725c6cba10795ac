/*
 * Drives the registration screen under Robolectric and checks where it sends the user. The test
 * types a dog's name, picks a gender, taps Next and reads the next started activity from the
 * application's shadow. That activity must be sign-up, carrying the dog as a Puppr extra; a tap on
 * Sign In must then start the sign-in screen.
 */
package com.zenmelin.puppr.activities

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.SignInActivity
import com.zenmelin.puppr.flow.screens.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationViewTest {
    @Before
    fun newProcess() = Install.newProcess()

    @Test
    fun theDogsNameAndGenderGoOnToSignUpOrTheUserSignsIn() {
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edit).setText("Bella")
        // Checking the female button is what must come out as isMale false on the dog passed on.
        activity.findViewById<RadioGroup>(R.id.gender).check(R.id.female)

        activity.findViewById<View>(R.id.next).performClick()
        // The started intent is read only after idle(), so any work the click queues has already
        // run.
        idle()
        // nextStartedActivity removes the intent it returns, so the later read after Sign In sees
        // only the intent that tap started.
        val signUp = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        val dog = signUp.getParcelableExtra<Puppr>(SignUpActivity.extraKey)!!
        assertEquals("Bella", dog.name)
        assertEquals(false, dog.isMale)

        activity.findViewById<View>(R.id.sign_in).performClick()
        assertEquals(SignInActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
