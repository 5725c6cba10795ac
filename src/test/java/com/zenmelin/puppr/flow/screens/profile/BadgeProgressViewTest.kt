/*
 * Checks the profile's badges page and the unlock celebration. Saving a dog with six mastered
 * lessons awards two badges. The page shows one card per badge: earned cards at full opacity,
 * unearned ones at half opacity with a progress line. After a short delay, an overlay presents the
 * newly earned badges. DogOwner sets up the account and the main screen and is closed after each
 * test. cards maps each card's title to its visible texts and its alpha.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.flow.screens.DogOwner
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idle
import com.zenmelin.puppr.flow.screens.profile.badge.BadgeInfoCardView
import com.zenmelin.puppr.flow.screens.profile.badge.BadgeUnlockView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class BadgeProgressViewTest {
    private val owner by lazy { DogOwner() }

    @After
    fun tearDown() = owner.close()

    /** Each badge card on the profile's badges page: title, texts shown, dimmed or not. */
    private fun cards(main: MainActivity): Map<String, Pair<List<String>, Float>> {
        // The badge cards are children of the badges layout inside the profile fragment's view
        // pager.
        val page = main.getCurrentFragment()!!.requireView().findViewById<ViewPager>(R.id.view_pager)
            .findViewById<LinearLayout>(R.id.badges)
        return (0 until page.childCount).map { page.getChildAt(it) as BadgeInfoCardView }
            .associate { it.title.text.toString() to (DogOwner.texts(it) to it.alpha) }
    }

    @Test
    fun badgesPageShowsProgressAndCelebratesAnEarnedBadge() {
        val mastered = listOf("Sit", "Down", "Stay", "Spin", "Speak", "PlayDead")
            .associate { LessonDataHelper.lessonWithKey(it)!! to ProgressState.MASTERED }
        // Saving the dog's mastered lessons awards the Basics and Silly badges
        val rex = owner.save(Puppr("Rex", true, lessonProgressState = mastered))
        assertEquals(mapOf(Badge.GOOD_DOG to true, Badge.SILLY_DOG to true), AppState.pupprs.single().badgeProgress)

        val main = owner.openMain()
        val cards = cards(main)
        // There is one card for every Badge value, earned or not.
        assertEquals(Badge.values().size, cards.size)
        assertEquals(listOf("Good Dog", "Rex mastered the Basics pack.") to 1F, cards["Good Dog"])
        // An unearned card adds a progress line and is drawn at 0.5 alpha. The earned Good Dog
        // card has no progress line and is drawn at 1.
        assertEquals(listOf("Sillier Dog", "Master every lesson in the Sillier pack with Rex.", "0 of 2") to 0.5F, cards["Sillier Dog"])
        assertEquals(listOf("Active Woofer", "Press the clicker 100 times while training Rex.", "0 of 100") to 0.5F, cards["Active Woofer"])

        // The unlock overlay is posted with a delay. Advancing the main looper by 400 ms runs it,
        // whereas idle() alone runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val overlay = main.findViewById<ViewGroup>(R.id.main_overlay)
        val unlock = overlay.getChildAt(0) as BadgeUnlockView
        // The text counts the badges earned together, here 2, and the pager holds one card for
        // each of them.
        assertEquals("Pawsome!\nYou've earned 2 badges.", unlock.bone.text.toString())
        val card = unlock.pager.getChildAt(0).findViewById<BadgeInfoCardView>(R.id.card)
        assertEquals(listOf("Good Dog", "Rex mastered the Basics pack."), DogOwner.texts(card))
        assertEquals(2, unlock.pager.adapter!!.count)
        // Showing the overlay uses up the pending unlocks stored for the dog, so it will not
        // appear again on the next visit.
        assertTrue(AppState.localState.getPendingBadgeUnlocks(rex.key!!).isEmpty())

        unlock.findViewById<View>(R.id.close).performClick()
        idle()
        // Closing removes the unlock view from the overlay and leaves it empty.
        assertEquals(0, overlay.childCount)
    }
}
