/*
 * Covers the profile tab of a DogOwner fixture: the current dog in the picker, the edit button
 * that opens EditPupprFragment, and the guest banner's sign-up and log-in. A rename of the second
 * dog must let the main looper go idle within a bounded number of tasks. After that the picker
 * must still switch dogs. Each test builds its own owner, since the guest flag differs, and
 * tearDown closes it.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ProfileFragmentTest {
    /**
     * Assigned at the start of each test; tearDown reads it, so a test must set it before anything
     * that can fail.
     */
    private lateinit var owner: DogOwner

    @After
    fun tearDown() = owner.close()

    @Test
    fun profileTabShowsTheCurrentDogAndItsEditor() {
        owner = DogOwner()
        owner.save(Puppr("Rex", true))
        val main = owner.openMain()
        val profile = main.getCurrentFragment()!!.requireView()

        assertEquals(View.VISIBLE, main.spinner.visibility)
        // The selected item must be a DogItem; its name is the current dog's.
        assertEquals("Rex", (main.spinner.selectedItem as app.recycler.edge.DogSpinnerAdapter.DogItem).name)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.guest_popup).visibility)
        // The header image has a drawable even though the dog has no photo.
        assertNotNull(profile.findViewById<ImageView>(R.id.image).drawable)

        profile.findViewById<View>(R.id.edit_info).performClick()
        idle()

        assertTrue(main.getCurrentFragment() is EditPupprFragment)
        assertEquals("Rex", main.getCurrentFragment()!!.requireView().findViewById<EditText>(R.id.edit).text.toString())
        assertEquals(main.getString(R.string.edit_info), main.toolbarTitle.text.toString())
    }

    @Test
    fun guestBannerOffersSignUpWithTheDogAndLogIn() {
        owner = DogOwner(guest = true)
        owner.save(Puppr("Bella", false))
        val profile = owner.openMain().getCurrentFragment()!!.requireView()
        val app = RuntimeEnvironment.getApplication()

        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.guest_popup).visibility)

        profile.findViewById<View>(R.id.sign_up).performClick()
        val signUp = shadowOf(app).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        // Sign-up receives the guest's dog as a Puppr parcelable under SignUpActivity.extraKey.
        assertEquals("Bella", signUp.getParcelableExtra<Puppr>(SignUpActivity.extraKey)!!.name)

        profile.findViewById<View>(R.id.log_in).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun renamingTheSecondDogSettlesAndThePickerStillSwitches() {
        owner = DogOwner()
        owner.save(Puppr("Nova", false))
        // save returns the stored dog, which is made current, so the profile opens on Pepper and
        // not on Nova.
        AppState.setCurrentPuppr(owner.save(Puppr("Pepper", true)))
        val main = owner.openMain()
        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.edit_info).performClick()
        idle()
        val editor = (main.getCurrentFragment() as EditPupprFragment).editPupprView
        editor.editText.setText("Pip")
        editor.findViewById<View>(R.id.save).performClick()

        // the profile settles: the picker's selection isn't reported again and again
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one by one instead of idle(), and fails at the 200th task. A
        // picker that reports its selection over and over would keep the looper busy forever.
        var tasks = 0
        while (!looper.isIdle) {
            looper.runOneTask()
            assertTrue("the profile never settles", ++tasks < 200)
        }
        assertEquals("Pip", (main.spinner.selectedItem as app.recycler.edge.DogSpinnerAdapter.DogItem).name)
        // Item 0 is Nova, and picking it makes Nova the current dog.
        main.spinner.setSelection(0)
        idle()
        assertEquals("Nova", AppState.currentPuppr!!.name)
    }
}
