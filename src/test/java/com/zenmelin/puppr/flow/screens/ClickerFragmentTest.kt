/*
 * Goes from the Profile tab (index 3) to settings, opens the clicker tutorial and checks its title
 * and texts. It then presses the clicker twice with raw touch events and checks that the current
 * dog's count is 2. Done must return to Settings with the tab bar visible, and the count must
 * survive screen.restart().
 */
package com.zenmelin.puppr.flow.screens

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.state.AppState
import com.google.android.material.tabs.TabLayout
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.MainScreen
import com.zenmelin.puppr.activities.MainScreen.Companion.idle
import com.zenmelin.puppr.activities.MainScreen.Companion.tapMenuItem
import com.zenmelin.puppr.activities.MainScreen.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The clicker tutorial, opened from settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ClickerFragmentTest {
    private val screen = MainScreen()

    @After
    fun close() = screen.close()

    /**
     * Sends a down and then an up at (10, 10), each using the current uptime as both down time and
     * event time, so each call is one full press.
     */
    private fun press(main: MainActivity) {
        val clicker = main.findViewById<View>(R.id.clicker)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The time is read again for each event, so the up never comes before the down.
            val now = SystemClock.uptimeMillis()
            clicker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
        }
        // The idle runs any work the press queued before the count is read.
        idle()
    }

    @Test
    fun theTutorialCountsTheDogsClicksAndDoneGoesBackToSettings() {
        val main = screen.main()
        main.findViewById<TabLayout>(R.id.tab_bar).getTabAt(3)!!.select()
        idle()
        main.tapMenuItem(R.id.settings)
        // The tutorial is opened from the settings fragment's own view, which is current after the
        // menu tap.
        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.clicker_tutorial).performClick()
        idle()

        val tutorial = main.getCurrentFragment()!!
        assertTrue(tutorial is ClickerFragment)
        assertEquals("Clicker Training", main.toolbarTitle.text.toString())
        assertEquals(listOf(
            "Clicker training is a method of training based on positive reinforcement. The clicker is used as a distinct signal that marks the exact moment your dog performs a desired behavior. Try it out with the Name Game below.",
            "1", "When Loki isn\u2019t looking, say his name.",
            "2", "When he makes eye contact with you, press the clicker and reward him with a treat.",
            "3", "Repeat several times throughout the day.",
            "Timing is extremely important when using a clicker. You want to be sure that you click right as Loki performs the desired action.",
            "Play the Name Game in various environments (at home, during a walk, etc).",
            "Make sure your phone\u2019s volume is turned up when using the clicker in the app!",
            "Done"), texts(tutorial.requireView()))

        press(main)
        press(main)
        // The count is read from AppState.localState for the current dog, the same per-dog store
        // LocalStorage keeps.
        assertEquals(2, AppState.localState.getClickerCount(AppState.currentPuppr))

        tutorial.requireView().findViewById<View>(R.id.done_button).performClick()
        idle()
        assertTrue(main.getCurrentFragment() is SettingsFragment)
        assertEquals("Settings", main.toolbarTitle.text.toString())
        // After Done, the tab bar must be visible again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tab_bar).visibility)

        // Kept for the dog on the next start
        screen.restart()
        // After the restart the count must still be 2, read again from local state.
        assertEquals(2, AppState.localState.getClickerCount(AppState.currentPuppr))
    }
}
