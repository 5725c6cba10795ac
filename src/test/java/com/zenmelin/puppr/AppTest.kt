/*
 * Moves a MainScreen through leaving and coming back while advancing the main looper's clock, then
 * reads what the app recorded for each dog. It checks the run of consecutive training days, the
 * count of qualifying sessions today, badge progress, and RateUsHelper's session count. session()
 * advances the clock by the session's length and then leaves. nextDay() and later() advance the
 * clock and then come back. So each test is a script of elapsed times. The counters are keyed by
 * the current dog's key, which exists only after screen.main() has signed in and saved a dog.
 */
package com.zenmelin.puppr

import android.os.Looper
import android.os.SystemClock
import app.state.AppState
import com.zenmelin.puppr.activities.MainScreen
import com.zenmelin.puppr.activities.MainScreen.Companion.open
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.database.LocalStorage
import com.zenmelin.puppr.utils.RateUsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Calendar

/** What the app counts as a person leaves and comes back: training streak, daily sessions, badges, rate-us sessions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
// The app's own classes read the device's clock, which the test moves on
@Config(instrumentedPackages = ["com.zenmelin.puppr.App", "com.zenmelin.puppr.flow.screens.LessonFragment"])
class AppTest {
    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own MainScreen, and
     * close() ends its activities.
     */
    private val screen = MainScreen()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = screen.close()

    /**
     * idleFor moves the main looper's clock forward by the given duration and runs whatever falls
     * due in that time. The instrumented app classes read this clock.
     */
    private fun wait(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** The person trains for that long, then leaves the app. */
    private fun session(length: Duration) {
        wait(length)
        screen.leave()
    }

    private fun nextDay(days: Long = 1) {
        wait(Duration.ofDays(days))
        screen.comeBack()
    }

    /**
     * This needs a current dog, so it can only be read after screen.main().
     */
    private val dog get() = AppState.currentPuppr!!.key!!
    private val streak get() = AppState.localState.consecutiveTrainingDays[dog]
    private val sessionsToday get() = AppState.localState.dailySession[dog]

    @Test
    fun trainingOnConsecutiveDaysBuildsTheStreakAndEarnsItsBadge() {
        screen.main()
        session(Duration.ofMinutes(1))
        assertEquals(1, streak)
        nextDay(); session(Duration.ofMinutes(1))
        assertEquals(2, streak)
        // A skipped day starts again
        nextDay(2); session(Duration.ofMinutes(1))
        assertEquals(1, streak)
        nextDay(); session(Duration.ofMinutes(1))
        nextDay(); session(Duration.ofMinutes(1))
        // Three sessions in a row after the restart: 1, then 2, then 3.
        assertEquals(3, streak)

        // The next time the app comes to the foreground, the dog's badges are checked
        assertEquals(null, AppState.currentPuppr!!.badgeProgress[Badge.DEDICATED_DOGGO])
        nextDay()
        assertEquals(true, AppState.currentPuppr!!.badgeProgress[Badge.DEDICATED_DOGGO])
    }

    @Test
    fun theStreakGoesOnAcrossNewYear() {
        // New Year's Eve, at noon
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().apply { set(1970, Calendar.DECEMBER, 31, 12, 0) }.timeInMillis)
        screen.main()
        session(Duration.ofMinutes(1))
        nextDay(); session(Duration.ofMinutes(1))
        assertEquals(2, streak)
    }

    @Test
    fun sessionsOfFiveMinutesOrMoreCountPerDayAndEarnTheirBadge() {
        screen.main()
        session(Duration.ofMinutes(6))
        assertEquals(1, sessionsToday)
        later(); session(Duration.ofMinutes(4))
        // A four-minute session does not count, so the count stays at 1.
        assertEquals(1, sessionsToday)
        // A new day starts the count again
        nextDay(); session(Duration.ofMinutes(6))
        // A new day starts the count again.
        assertEquals(0, sessionsToday)

        later(); session(Duration.ofMinutes(5))
        // Sessions of 5, 10 and 6 minutes all count, which shows that exactly five minutes is
        // enough.
        later(); session(Duration.ofMinutes(10))
        later(); session(Duration.ofMinutes(6))
        assertEquals(3, sessionsToday)
        // Kept on the device
        assertEquals(3, LocalStorage.getState(app).dailySession[dog])

        later()
        assertEquals(true, AppState.currentPuppr!!.badgeProgress[Badge.SUPER_PUPPR])
    }

    /**
     * Half an hour apart keeps these sessions on the same day, well short of the day change that
     * nextDay makes.
     */
    private fun later() {
        wait(Duration.ofMinutes(30))
        screen.comeBack()
    }

    @Test
    fun afterEnoughSessionsLeavingALessonAsksForAReview() {
        val main = screen.main()
        // Each pass is a one-minute session and then a return, and RateUsHelper counts each one.
        repeat(4) { session(Duration.ofMinutes(1)); screen.comeBack() }
        assertEquals(4, RateUsHelper.getSessionCount(app))

        // With four sessions, a long look at a lesson asks nothing yet
        main.open("Basics")
        main.open("Sit")
        // The same 46-second look is used both times, so the session count is the only difference
        // between the two attempts.
        wait(Duration.ofSeconds(46))
        main.onBackPressed()
        // No bound service connection means no review flow was started.
        assertEquals(emptyList<Any>(), shadowOf(app).boundServiceConnections)

        session(Duration.ofMinutes(1)); screen.comeBack()
        assertEquals(5, RateUsHelper.getSessionCount(app))
        main.open("Sit")
        wait(Duration.ofSeconds(46))
        main.onBackPressed()
        // Runs the work the review flow posted, so its service binding shows up before the assert.
        MainScreen.idle()
        // The review flow binds to the store's review service
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
    }
}
