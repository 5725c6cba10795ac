/*
 * Checks the toolbar dog picker of MainActivity. Its dropdown lists every dog, with a tick on the
 * current one, followed by an add row. Picking a dog makes it current in AppState, and the
 * profile's mastered count follows it. Picking the add row opens a blank EditPupprFragment, or for
 * a guest starts SignUpActivity carrying the dog. Each test creates owner, and tearDown closes it.
 */
package app.recycler.edge

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.DogOwner
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idle
import com.zenmelin.puppr.flow.screens.EditPupprFragment
import com.zenmelin.puppr.flow.screens.SignUpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The dog picker in the main screen's toolbar, as the profile tab fills it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DogSpinnerAdapterTest {
    /**
     * Assigned inside each test because the guest case needs a different DogOwner.
     */
    private lateinit var owner: DogOwner

    @After
    fun tearDown() = owner.close()

    /** The picker's open list: each row's texts (the current dog's with its tick). */
    private fun dropDown(main: MainActivity) = (0 until main.spinner.adapter.count).map {
        // Passing a null convertView asks the adapter for a new row each time instead of a reused
        // one.
        DogOwner.texts(main.spinner.adapter.getDropDownView(it, null, main.spinner))
    }

    @Test
    fun pickerSwitchesTheCurrentDogAndAddsOne() {
        owner = DogOwner()
        owner.save(Puppr("Rex", true))
        val sit = LessonDataHelper.lessonWithKey("Sit")!!
        val bella = owner.save(Puppr("Bella", false, lessonProgressState = mapOf(sit to ProgressState.MASTERED)))
        // Rex is made current explicitly, so the tick and the count start on Rex whatever the save
        // order.
        AppState.setCurrentPuppr(AppState.pupprs.first { it.name == "Rex" })
        val main = owner.openMain()
        val mastered = main.getCurrentFragment()!!.requireView().findViewById<TextView>(R.id.mastered)

        assertEquals(listOf(listOf("Rex", "✓"), listOf("Bella"), listOf("+ Add Dog")), dropDown(main))
        assertEquals("0 of 25 tricks mastered", mastered.text.toString())

        // Index 1 is Bella, following the dropdown order asserted above.
        main.spinner.setSelection(1)
        idle()
        assertEquals(bella.key, AppState.currentPuppr!!.key)
        assertEquals(listOf(listOf("Rex"), listOf("Bella", "✓"), listOf("+ Add Dog")), dropDown(main))
        // The profile's pages follow the dog picked
        assertEquals("1 of 25 tricks mastered", mastered.text.toString())

        // Index 2 is the add row, one past the last dog.
        main.spinner.setSelection(2)
        idle()
        assertTrue(main.getCurrentFragment() is EditPupprFragment)
        // The form opens blank rather than filled with the current dog.
        assertEquals("", main.getCurrentFragment()!!.requireView().findViewById<EditText>(R.id.edit).text.toString())
        assertEquals(main.getString(R.string.add_puppr), main.toolbarTitle.text.toString())
    }

    @Test
    fun aGuestIsAskedToSignUpBeforeAddingADog() {
        owner = DogOwner(guest = true)
        owner.save(Puppr("Rex", true))
        val main = owner.openMain()

        // A guest's last row asks to sign up instead of adding.
        assertEquals(listOf("+ Sign up to add a dog"), dropDown(main).last())

        // With a single dog, index 1 is the sign-up row.
        main.spinner.setSelection(1)
        idle()
        val signUp = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        // The started intent carries the guest's dog as a Puppr parcelable under
        // SignUpActivity.extraKey.
        assertEquals("Rex", signUp.getParcelableExtra<Puppr>(SignUpActivity.extraKey)!!.name)
    }
}
