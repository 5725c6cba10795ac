/*
 * Handles each broadcast it gets by asking AlarmScheduler to show a notification, without reading
 * the intent.
 */
package com.zenmelin.puppr.misc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.helpers.AlarmScheduler

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AlarmScheduler.showNotification(context!!)
    }
}
