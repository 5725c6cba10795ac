/*
 * Checks the home tab's list of lesson packs and the lesson list inside a pack. It covers their
 * order, which ones show a lock, and the "new" flag on the Performer pack. The flag must stay
 * cleared across a restart. It also checks whether the toolbar offers the buy action. MainScreen
 * provides the activity, opens rows by title and restarts the app.
 */
package com.zenmelin.puppr.flow.screens

import android.widget.TextView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainScreen
import com.zenmelin.puppr.activities.MainScreen.Companion.menuItemShown
import com.zenmelin.puppr.activities.MainScreen.Companion.open
import com.zenmelin.puppr.activities.MainScreen.Companion.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The home tab's lesson packs and a pack's lessons. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class LessonPackFragmentTest {
    private val screen = MainScreen()

    @After
    fun close() = screen.close()

    /**
     * compoundDrawables holds left, top, right and bottom in that order, so index 3 is the bottom
     * drawable; any bottom drawable counts as a lock.
     */
    private fun TextView.lockShown() = compoundDrawables[3] != null

    @Test
    fun homeShowsThePacksWithLockedOnesMarkedAndTheNewPerformerPackFlagged() {
        val main = screen.main()
        // Every row on home must be a HomeItemView, or the cast throws.
        val packs = main.rows().map { it as HomeItemView }
        assertEquals(listOf("Basics", "Silly", "Sillier", "Charming", "Circus", "Big Top", "Useful", "Performer", "Agility", "Frisbee"),
            packs.map { it.textView!!.text.toString() })
        // Of the ten packs, only Basics shows no lock.
        assertEquals(listOf("Basics"), packs.filter { !it.textView!!.lockShown() }.map { it.textView!!.text.toString() })
        assertEquals(listOf("Performer"), packs.filter { it.new }.map { it.textView!!.text.toString() })

        // Once opened, the Performer pack is no longer new, also on the next start
        main.open("Performer")
        main.onBackPressed()
        val next = screen.restart()
        // Opening Performer once clears its flag, and after the restart no pack is flagged, so the
        // opened state is stored beyond memory.
        assertEquals(emptyList<String>(), next.rows().map { it as HomeItemView }.filter { it.new }.map { it.textView!!.text.toString() })
    }

    @Test
    fun aPackShowsItsLessonsWithTheirLocks() {
        val main = screen.main()
        main.open("Silly")
        assertEquals("Silly", main.toolbarTitle.text.toString())
        val lessons = main.rows().map { it as LessonListItemView }
        assertEquals(listOf("Spin", "Speak", "Play Dead"), lessons.map { it.textView!!.text.toString() })
        // In Silly, Spin is open while Speak and Play Dead are locked.
        assertEquals(listOf("Speak", "Play Dead"), lessons.filter { it.textView!!.lockShown() }.map { it.textView!!.text.toString() })
        // The locked pack can be bought from the toolbar
        assertTrue(main.menuItemShown(R.id.buy))

        main.onBackPressed()
        main.open("Basics")
        assertEquals(emptyList<String>(), main.rows().map { it as LessonListItemView }.filter { it.textView!!.lockShown() }.map { it.textView!!.text.toString() })
        // Basics has no locked lessons, and the buy item is hidden.
        assertFalse(main.menuItemShown(R.id.buy))
    }
}
