/*
 * Manages a daily reminder. scheduleDailyAlarm sets a repeating wake-up alarm that sends a
 * broadcast to AlarmReceiver, and showNotification posts a high-priority notification on the
 * "alarm" channel that opens MainActivity. scheduleDailyAlarm and cancelAlarm build the broadcast
 * PendingIntent the same way, with request code 123 and the same receiver Intent, so the two stay
 * paired. Whether the reminder is on is read from default shared preferences. showNotification
 * creates the channel itself before notifying, as Android O and later require.
 */
package app.helpers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.App
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.misc.AlarmReceiver
import java.util.Calendar

object AlarmScheduler {
    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        // Built with the same request code, target and flags as in scheduleDailyAlarm, so changing
        // one means changing the other.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            123,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
            Log.d("ALARM_DEBUG", "CANCELING ALARM INTENT")
        } else {
            Log.d("ALARM_DEBUG", "CANCEL INTENT IS NULL")
        }
    }

    fun isReminderEnabled(context: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns false when the preference has never been written.
        return sp.getBoolean(context.getString(R.string.prefKey_reminder), false)
    }

    fun createNotificationChannel(context: Context) {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.alarm_channel_name)
            val descriptionText = context.getString(R.string.alarm_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel =
                NotificationChannel("alarm", name, importance).apply {
                    description = descriptionText
                }
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            // Creating a channel whose id already exists again is allowed, so this can run before
            // every notification.
            notificationManager.createNotificationChannel(channel)
        }

    }

    fun scheduleDailyAlarm(context: Context, hour: Int, minute: Int) {
        // Clears any earlier alarm first, so that rescheduling does not leave a second daily alarm
        // running.
        cancelAlarm(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            123,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The next hour:minute to come: today, or tomorrow once it has passed today.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Example: at 09:30, a request for 08:00 lands on tomorrow at 08:00 and a request for
            // 10:15 on today at 10:15. A time equal to now also moves to tomorrow because the test
            // is <=.
            if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_YEAR, 1)
        }

        // The system may shift delivery to batch alarms. RTC_WAKEUP wakes the device, and the
        // alarm repeats every INTERVAL_DAY after the first trigger.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }

    @SuppressLint("NewApi")
    fun showNotification(context: Context) {
        // Posts nothing while App reports the app as in the foreground.
        if (context.applicationContext is Application && !(context.applicationContext as App).isInBackground) {
            return
        }
        createNotificationChannel(context)

        // Build the notification
        var builder =
            NotificationCompat.Builder(context, "alarm")
                .setSmallIcon(R.drawable.ic_dog_normal)
                .setContentTitle(context.formatText(R.string.notifcation_title))
                .setContentText(context.formatText(R.string.notification_body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK allows starting the activity from a non-activity context, and CLEAR_TASK
            // removes the existing task so MainActivity opens fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
        // A tap dismisses the notification. Because notify below uses a fixed id, a later reminder
        // replaces an earlier one and does not stack.
        builder.setAutoCancel(true)

        // Show the notification
        with(NotificationManagerCompat.from(context)) {
            // notificationId is a unique int for each notification that you must define
            notify(124, builder.build())
        }
    }
}
