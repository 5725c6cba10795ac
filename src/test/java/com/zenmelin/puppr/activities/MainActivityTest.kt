/*
 * Exercises MainActivity's navigation on a screen reached through MainScreen.main(). It covers
 * each tab's own fragment stack, the toolbar title and back button that follow the top fragment,
 * per-tab menu items, Back closing overlays before it pops, and survival across rotation and
 * process restore. Tests act through views: tab selection, clicks, touch events and onBackPressed.
 * After each step they idle the main looper, so fragment transactions finish before the asserts.
 * openPack taps a pack's image on the home list by its title.
 */
package com.zenmelin.puppr.activities

import android.graphics.PixelFormat
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainScreen.Companion.backButtonShown
import com.zenmelin.puppr.activities.MainScreen.Companion.idle
import com.zenmelin.puppr.activities.MainScreen.Companion.menuItemShown
import com.zenmelin.puppr.activities.MainScreen.Companion.open
import com.zenmelin.puppr.activities.MainScreen.Companion.rows
import com.zenmelin.puppr.activities.MainScreen.Companion.tapMenuItem
import com.zenmelin.puppr.flow.screens.HomeItemView
import com.zenmelin.puppr.flow.screens.LessonListFragment
import com.zenmelin.puppr.flow.screens.LessonPackFragment
import com.zenmelin.puppr.flow.screens.ProfileFragment
import com.zenmelin.puppr.flow.screens.SettingsAccountInfoFragment
import com.zenmelin.puppr.flow.screens.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class MainActivityTest {
    /**
     * Each test gets its own MainScreen, and close() destroys its activities after the test.
     */
    private val screen = MainScreen()

    @After
    fun close() = screen.close()

    @Test
    fun eachTabKeepsItsOwnStackAndBackPopsTheCurrentOne() {
        val main = screen.main()
        val tabs = main.findViewById<TabLayout>(R.id.tab_bar)
        // The tab titles, read in tab order.
        assertEquals(listOf("Lesson Packs", "Live chat", "Shop", "your dog"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("Lesson Packs", main.toolbarTitle.text.toString())
        assertFalse(main.backButtonShown())

        openPack(main, "Basics")
        assertTrue(main.getCurrentFragment() is LessonListFragment)
        assertEquals("Basics", main.toolbarTitle.text.toString())
        assertTrue(main.backButtonShown())

        // The Shop tab opens at its root, so it shows its own title and no back button.
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals("Shop", main.toolbarTitle.text.toString())
        assertFalse(main.backButtonShown())

        tabs.getTabAt(0)!!.select()
        idle()
        // Coming back to the first tab shows the Basics list again. The tab kept its stack while
        // another tab was shown.
        assertTrue(main.getCurrentFragment() is LessonListFragment)
        assertTrue(main.backButtonShown())

        // The toolbar's back button pops the list, leaving the tab at its root again.
        main.findViewById<View>(R.id.toolbar_back).performClick()
        idle()
        assertTrue(main.getCurrentFragment() is LessonPackFragment)
        assertEquals("Lesson Packs", main.toolbarTitle.text.toString())
        assertFalse(main.backButtonShown())

        // At a tab's root, Back leaves the app
        main.onBackPressed()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun profileTabOffersSettingsAsAMenuItem() {
        val main = screen.main()
        // Settings is hidden on the first tab and shown only once the profile tab, index 3, is
        // selected.
        assertFalse(main.menuItemShown(R.id.settings))
        main.findViewById<TabLayout>(R.id.tab_bar).getTabAt(3)!!.select()
        idle()
        assertTrue(main.menuItemShown(R.id.settings))

        main.tapMenuItem(R.id.settings)
        assertEquals("Settings", main.toolbarTitle.text.toString())
        assertTrue(main.backButtonShown())

        // Back from Settings returns to the profile root. The menu item shows again and the
        // activity keeps running.
        main.onBackPressed()
        idle()
        assertFalse(main.backButtonShown())
        assertTrue(main.menuItemShown(R.id.settings))
        assertFalse(main.isFinishing)
    }

    @Test
    fun aTapOnTheMiddleOfTheProfileTabOpensTheProfile() {
        val main = screen.main()
        val tab = main.findViewById<TabLayout>(R.id.tab_bar).getTabAt(3)!!.view
        // The tab's position in window coordinates, so the touch lands in the middle of the tab.
        val at = IntArray(2).also { tab.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point, both at time 0, dispatched from the decor view
            // as a tap would be.
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + tab.width / 2f, at[1] + tab.height / 2f, 0))
        }
        idle()
        assertTrue(main.getCurrentFragment() is ProfileFragment)
    }

    @Test
    fun screensPushedOverATabHideTheScreenUnderThem() {
        val main = screen.main()
        openPack(main, "Sillier")
        main.findViewById<TabLayout>(R.id.tab_bar).getTabAt(3)!!.select()
        idle()
        main.showFragment(SettingsFragment())
        idle()
        main.showFragment(SettingsAccountInfoFragment())
        idle()
        // Collects the fragments inside each top-level host. single() fails if a type is missing
        // or appears twice.
        val shown = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        for (type in listOf(LessonListFragment::class, SettingsFragment::class, SettingsAccountInfoFragment::class)) {
            // A null background gives a null opacity, so a screen with no background also fails,
            // just as a see-through one does.
            assertEquals(type.simpleName, PixelFormat.OPAQUE, shown.single { type.isInstance(it) }.requireView().background?.opacity)
        }
    }

    @Test
    fun backClosesWhatIsShownOverTheScreenFirst() {
        val main = screen.main()
        openPack(main, "Silly")
        // Opens the Speak lesson in the Silly pack. Its more button puts the subscription offer
        // into main_overlay.
        main.open("Speak")
        // The subscription offer, over the whole screen
        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.more_button).performClick()
        idle()
        val overlay = main.findViewById<android.view.ViewGroup>(R.id.main_overlay)
        assertEquals(1, overlay.childCount)
        main.onBackPressed()
        idle()
        assertEquals(0, overlay.childCount)
        assertTrue(main.getCurrentFragment() is com.zenmelin.puppr.flow.screens.LessonFragment)

        // The clicker tutorial's first-use mode hides the tabs and the back button; Back leaves it with them shown again
        main.showFragment(com.zenmelin.puppr.flow.screens.ClickerFragment())
        idle()
        val tabs = main.findViewById<View>(R.id.tab_bar)
        assertEquals(View.GONE, tabs.visibility)
        main.onBackPressed()
        idle()
        assertTrue(main.getCurrentFragment() is com.zenmelin.puppr.flow.screens.LessonFragment)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertTrue(main.backButtonShown())
    }

    @Test
    fun aTurnedScreenKeepsTheTabsStackAndTitle() {
        val main = screen.main()
        openPack(main, "Silly")
        val turned = screen.turn()
        // After the turn, the activity has exactly four top-level fragments.
        assertEquals(4, turned.supportFragmentManager.fragments.size)
        assertTrue(turned.getCurrentFragment() is LessonListFragment)
        assertEquals("Silly", turned.toolbarTitle.text.toString())
        assertTrue(turned.backButtonShown())
        turned.onBackPressed()
        idle()
        assertEquals("Lesson Packs", turned.toolbarTitle.text.toString())
        assertFalse(turned.backButtonShown())
    }

    @Test
    fun restoredInANewProcessTheHomeTabStillListsThePacks() {
        screen.main()
        val main = screen.restoreInNewProcess()
        // rows() lays out the whole list at once, so the count covers every row, not just those on
        // screen. Here that is ten.
        assertEquals(10, main.rows().size)
    }

    private fun openPack(main: MainActivity, title: String) {
        // Only rows already laid out are searched, so the pack must be visible without scrolling.
        val packs = main.getCurrentFragment()!!.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The first row whose title matches. first() fails if no such row is shown.
        val item = (0 until packs.childCount).map { packs.getChildAt(it) as HomeItemView }.first { it.textView!!.text == title }
        item.imageView!!.performClick()
        idle()
    }
}
