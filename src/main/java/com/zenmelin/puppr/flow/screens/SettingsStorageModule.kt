/*
 * Saves preference booleans through the inherited shared-preference storage and reacts to the
 * reminder switch. Turning it on shows the time picker, schedules a daily alarm at the picker's
 * time and unlocks a badge. Turning it off hides the picker and cancels the alarm.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TimePicker
import com.zenmelin.puppr.R
import app.state.AppState
import com.zenmelin.puppr.data.content.Badge
import app.helpers.AlarmScheduler
import com.yarolegovich.mp.io.SharedPreferenceStorageModule

class SettingsStorageModule(val context: Context, val timePickerPreference: TimePicker, prefs: SharedPreferences) : SharedPreferenceStorageModule(prefs)
{
    override fun saveBoolean(key: String, value: Boolean)
    {
        // The value is stored before any side effect, so keys other than the reminder are saved
        // too.
        super.saveBoolean(key, value)
        if(key == context.getString(R.string.prefKey_reminder))
        {
            if(value)
            {
                timePickerPreference.visibility = View.VISIBLE
                // The alarm takes whatever time the picker shows at this moment.
                val (hours, minutes) = getReminderTime()
                AlarmScheduler.scheduleDailyAlarm(context, hours, minutes)
                Log.d("ALARM_DEBUG", "SET ALARM $hours:$minutes")

                AppState.unlockUserBadges(context, setOf(Badge.COMMITTED_CANINE))
            }
            else if(!value)
            {
                timePickerPreference.visibility = View.GONE
                AlarmScheduler.cancelAlarm(context)
                Log.d("ALARM_DEBUG", "CANCEL ALARM")
            }
        }
    }

    fun getReminderTime(): Pair<Int, Int> =
        when
        {
            // TimePicker.hour and minute exist from API 23; older devices use the deprecated
            // currentHour and currentMinute getters, so 7:30 PM becomes Pair(19, 30).
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Pair(timePickerPreference.hour, timePickerPreference.minute)
            else -> Pair(timePickerPreference.currentHour, timePickerPreference.currentMinute)
        }
}
