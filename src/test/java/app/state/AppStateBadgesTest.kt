/*
 * Checks when badges are awarded and shown. Clicker taps count toward the dog that was current
 * when tapped, and that dog's badge is set after leaving and returning, but the unlock view waits
 * until the dog is picked again. A user badge unlocked while the profile is on screen is stored in
 * the database and shown at once, leaving nothing pending. celebrated moves the main looper past
 * the view's delay, then inspects the overlay's first child.
 */
package app.state

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.flow.screens.DogOwner
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idle
import com.zenmelin.puppr.flow.screens.profile.badge.BadgeInfoCardView
import com.zenmelin.puppr.flow.screens.profile.badge.BadgeUnlockView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Badges awarded and celebrated: a dog's on each return to the app, the user's as soon as they are earned. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class AppStateBadgesTest {
    private lateinit var owner: DogOwner

    @After
    fun tearDown() = owner.close()

    /** What the badge-unlock view shows over the main screen once its delay has passed, if any: its text, then each badge's title. */
    private fun celebrated(main: MainActivity): List<String>? {
        // idleFor advances the looper clock by 400 ms, so posts delayed up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // An empty overlay, or a first child of another type, counts as nothing shown.
        val unlock = main.findViewById<ViewGroup>(R.id.main_overlay).getChildAt(0) as? BadgeUnlockView ?: return null
        return listOf(unlock.bone.text.toString()) +
            (0 until unlock.pager.childCount).map { unlock.pager.getChildAt(it).findViewById<BadgeInfoCardView>(R.id.card).title.text.toString() }
    }

    /**
     * single fails on a missing or duplicate name, which keeps lookups unambiguous.
     */
    private fun dog(name: String) = AppState.pupprs.single { it.name == name }

    @Test
    fun aHundredClicksEarnTheClickedDogItsBadgeOnTheReturnToTheApp() {
        owner = DogOwner()
        owner.save(Puppr("Ace", true))
        owner.save(Puppr("Pip", false))
        AppState.setCurrentPuppr(dog("Ace"))
        val main = owner.openMain()
        val clicker = main.findViewById<View>(R.id.clicker)
        repeat(100) {
            // A down and an up with the same timestamp make one tap. One hundred taps meet
            // ACTIVE_WOOFER's threshold of 100.
            val now = SystemClock.uptimeMillis()
            clicker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0F, 0F, 0))
            clicker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0F, 0F, 0))
        }
        // Switching to Pip before leaving shows that the clicks stay with Ace.
        main.spinner.setSelection(AppState.pupprs.indexOf(dog("Pip")))
        idle()

        owner.leaveAndReturn()

        assertEquals(true, dog("Ace").badgeProgress[Badge.ACTIVE_WOOFER])
        assertNull(dog("Pip").badgeProgress[Badge.ACTIVE_WOOFER])
        // Pip is current, so Ace's new badge is not shown yet.
        assertNull(celebrated(main))

        main.spinner.setSelection(AppState.pupprs.indexOf(dog("Ace")))
        idle()
        assertEquals(listOf("Yippee!\nThis badge is yours.", "Active Woofer"), celebrated(main))
    }

    @Test
    fun aUserBadgeEarnedWhileTheProfileShowsIsCelebratedAtOnce() {
        owner = DogOwner()
        owner.save(Puppr("Ace", true))
        val main = owner.openMain()
        val profile = main.getCurrentFragment()!!.requireView()

        // As the sign-up screens report a new account
        AppState.unlockUserBadges(profile.context, setOf(Badge.HELLO_FRIEND))

        assertEquals(listOf("Yippee!\nThis badge is yours.", "Hello Friend"), celebrated(main))
        assertTrue(AppState.database!!.unlockedUserBadges.contains(Badge.HELLO_FRIEND))
        // Once shown, the unlock is no longer queued.
        assertTrue(AppState.localState.pendingUserBadgeUnlocks.isEmpty())
    }
}
