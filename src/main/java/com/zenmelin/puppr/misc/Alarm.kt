/*
 * Schedules a daily reminder broadcast to AlarmReceiver through AlarmManager and builds the
 * notification shown for it. setAlarm first clears any earlier alarm, then registers an inexact
 * daily repeat at the requested clock time. clearAlarm and setAlarm build matching PendingIntents,
 * with the same request code and receiver, so that a cancel finds the scheduled alarm.
 * showNotification makes sure the channel exists before posting. isSet reports the stored reminder
 * preference rather than asking AlarmManager.
 */
package com.zenmelin.puppr.misc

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
import com.zenmelin.puppr.App
import com.zenmelin.puppr.R
import com.zenmelin.puppr.activities.MainActivity
import java.util.Calendar

object Alarm {
  /**
   * Shared by clearAlarm and setAlarm so that cancel matches the PendingIntent that was scheduled.
   */
  private const val REQUEST_CODE = 123
  private const val CHANNEL_ID = "alarm"
  /**
   * Fixed id, so a new reminder replaces one still showing instead of stacking beside it.
   */
  private const val NOTIFICATION_ID = 124

  fun createNotificationChannel(context: Context) {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class only exists there
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val name = context.getString(R.string.alarm_channel_name)
      val description = context.getString(R.string.alarm_channel_description)
      val importance = NotificationManager.IMPORTANCE_HIGH
      val channel = NotificationChannel(CHANNEL_ID, name, importance)
      channel.description = description
      // Register the channel with the system
      val notificationManager = context.getSystemService(NotificationManager::class.java)
      // Registering an existing channel id again does not create a second channel, so
      // showNotification can call this before every notification.
      notificationManager.createNotificationChannel(channel)
    }
  }

  fun isSet(context: Context): Boolean {
    // Reads only the stored preference, defaulting to false, so the result does not depend on what
    // AlarmManager currently holds.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean( context.getString(R.string.prefKey_reminder), false)
  }

  fun clearAlarm(context: Context) {
    val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Recreates the same receiver intent and request code that setAlarm uses; AlarmManager.cancel
    // matches on these, so this removes the scheduled repeat.
    val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, Intent(context,AlarmReceiver::class.java),PendingIntent.FLAG_CANCEL_CURRENT)
    if (pendingIntent != null) {
      mAlarmManager.cancel(pendingIntent)
      Log.d("ALARM_DEBUG", "CANCELING ALARM INTENT")
    } else {
      Log.d("ALARM_DEBUG", "CANCEL INTENT IS NULL")
    }
  }

  fun setAlarm(context: Context, hour: Int, minute: Int) {
    // Drops any earlier schedule first, so only one daily reminder exists after the time changes.
    clearAlarm(context)

    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java)

    val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT)

    // Set the alarm to start at the given hour and minute of today, or of tomorrow once that has passed
    val calendar: Calendar =
        Calendar.getInstance().apply {
          // Seconds and milliseconds keep their current values. For example, hour 8 and minute 30
          // asked at 14:05:12 gives tomorrow at 08:30:12.
          timeInMillis = System.currentTimeMillis()
          set(Calendar.HOUR_OF_DAY, hour)
          set(Calendar.MINUTE, minute)
          if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_YEAR, 1)
        }

    // Repeat once a day
    am.setInexactRepeating(
        AlarmManager.RTC_WAKEUP,
        calendar.timeInMillis,
        AlarmManager.INTERVAL_DAY,
        pendingIntent)
  }

  fun showNotification(context: Context) {
    // Posts only while the app reports that it is in the background; otherwise the call returns
    // without notifying.
    if (context.applicationContext is Application && !(context.applicationContext as App).isInBackground) return
    createNotificationChannel(context)
    val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.unlocked_particle_bone)
        .setContentTitle(context.phrase(R.string.notifcation_title))
        .setContentText(context.phrase(R.string.notification_body))
        .setPriority(NotificationCompat.PRIORITY_HIGH)

    val notificationIntent = Intent(context, MainActivity::class.java).apply {
      // Tapping opens MainActivity in a fresh task, clearing any activities the app already had in
      // that task.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
    // Auto-cancel removes the notification once it is tapped.
    builder.setContentIntent(pendingIntent).setAutoCancel(true)

    with(NotificationManagerCompat.from(context)) {
      // notificationId is a unique int for each notification that you must define
      notify(NOTIFICATION_ID, builder.build())
    }
  }
}
