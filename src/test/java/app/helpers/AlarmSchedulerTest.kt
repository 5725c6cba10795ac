/*
 * Exercises the daily reminder from the settings screen down to the alarm manager and the
 * notification it leads to. The reminder switch shows or hides the time picker and schedules or
 * cancels one repeating alarm aimed at AlarmReceiver, and changing the picker reschedules that
 * alarm. A fired alarm posts a notification only when the activity has left the foreground, and
 * tapping the notification starts MainActivity. Expected trigger times come from nextAt, which
 * moves a time already past today to tomorrow.
 */
package app.helpers

import android.app.AlarmManager
import android.app.NotificationManager
import android.view.View
import android.widget.TimePicker
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.flow.screens.idle
import com.zenmelin.puppr.flow.screens.openSettings
import com.zenmelin.puppr.flow.screens.showSettings
import com.zenmelin.puppr.flow.screens.tap
import com.zenmelin.puppr.misc.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class AlarmSchedulerTest {

    /**
     * Getters, so each use reads the current application and the shadow of its alarm manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Test
    fun reminderSwitchAndTimeScheduleAndCancelTheDailyAlarm() {
        val main = openSettings().get()
        val picker = main.findViewById<TimePicker>(R.id.reminder_time)
        assertEquals(View.GONE, picker.visibility)

        tap(main, R.id.reminder)
        assertEquals(View.VISIBLE, picker.visibility)
        picker.hour = 8
        picker.minute = 30
        // Idling runs the work queued by the picker change before the alarm is read.
        idle()
        // single() also asserts that the time change replaced the alarm rather than adding a
        // second one.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals(nextAt(8, 30), alarm.triggerAtTime)
        // Turning the reminder on also unlocks the COMMITTED_CANINE user badge.
        assertTrue(AppState.database!!.unlockedUserBadges.contains(Badge.COMMITTED_CANINE))

        tap(main, R.id.reminder)
        assertEquals(View.GONE, picker.visibility)
        // Switching off cancels the alarm outright, so nothing is left scheduled.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun alarmNotifiesOnlyInTheBackgroundAndTheNotificationOpensTheMainScreen() {
        val controller = openSettings()
        tap(controller.get(), R.id.reminder)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // While the settings screen is still resumed, the fired alarm posts nothing.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
        assertTrue(notifications.allNotifications.isEmpty())

        // After pause and stop, the same alarm now posts exactly one notification.
        controller.pause().stop()
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
        val notification = notifications.allNotifications.single()
        assertEquals("Time to train Rex!", notification.extras.getCharSequence("android.title").toString())
        notification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun reminderTimeIsTheNextChosenHourAndMinuteAndIsKept() {
        val now = System.currentTimeMillis()
        // Plus and minus two minutes test both sides of now. At 10:00, +2 asks for 10:02 and stays
        // today, while -2 asks for 09:58, which has passed and so falls tomorrow.
        for (offset in listOf(2L, -2L)) {
            val at = Calendar.getInstance().apply { timeInMillis = now + TimeUnit.MINUTES.toMillis(offset) }
            // Each call replaces the previous alarm, because single() below would fail on two.
            AlarmScheduler.scheduleDailyAlarm(app, at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
            val expected = at.apply {
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A time already passed today comes tomorrow
                if (offset < 0) add(Calendar.DAY_OF_YEAR, 1)
            }.timeInMillis
            assertEquals(expected, alarms.scheduledAlarms.single().triggerAtTime)
        }

        val main = openSettings().get()
        tap(main, R.id.reminder)
        main.findViewById<TimePicker>(R.id.reminder_time).apply { hour = 21; minute = 5 }
        idle()
        // Leaving and reopening settings shows that the picker is filled from the saved time and
        // not reset.
        main.onBackPressed()
        idle()
        showSettings(main)
        val picker = main.findViewById<TimePicker>(R.id.reminder_time)
        assertEquals(21 to 5, picker.hour to picker.minute)
        assertEquals(nextAt(21, 5), alarms.scheduledAlarms.single().triggerAtTime)
    }

    /**
     * Today at the given hour and minute with zero seconds, or the same time tomorrow if that is
     * not after now. Asking for 08:30 at 09:00 yields 08:30 the next day.
     */
    private fun nextAt(hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // The <= comparison also pushes a time exactly equal to now to tomorrow.
        if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis
}
