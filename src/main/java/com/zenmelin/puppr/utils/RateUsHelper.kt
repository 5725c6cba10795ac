/*
 * Keeps per-account state for the in-app review prompt in a private SharedPreferences file, with
 * each key suffixed by the signed-in account id. countSession raises the session count that
 * getSessionCount reads. showRateUsDialog reads a stored "later pressed" time and requests the
 * Play In-App Review flow only when no review is recorded and at least seven days have passed
 * since that time.
 */
package com.zenmelin.puppr.utils

import android.app.Activity
import android.content.Context
import app.state.AppState
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.concurrent.TimeUnit

class RateUsHelper {
    companion object {
        val RATE_US_SHARED_PREFERENCES = "rateUsSharedPrefs"
        val SESSION_COUNT_STORAGE_KEY = ".rateSessionCountStorageKey"
        val LATER_PRESSED_TIME_STORAGE_KEY = ".laterPressedTimeStorageKey"

        fun getSessionCount(context: Context): Int {
            // Without ready auth there is no account id, so 0 is returned instead of reading an
            // unsuffixed key.
            if (!AppState.isAuthReady()) return 0

            return context.getSharedPreferences(RATE_US_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getInt(SESSION_COUNT_STORAGE_KEY + "-" + AppState.auth.getId(), 0)
        }

        /** One more session of the account, as getSessionCount reads them; App counts each on leaving the app. */
        fun countSession(context: Context) {
            if (!AppState.isAuthReady()) return
            val preferences = context.getSharedPreferences(RATE_US_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            val key = SESSION_COUNT_STORAGE_KEY + "-" + AppState.auth.getId()
            // The count is read and then written back with apply(), so each call adds one: a
            // stored 4 becomes 5.
            preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply()
        }

        fun showRateUsDialog(activity: Activity) {
            if (AppState.localState.leftReview) return
            if (activity.isFinishing) return
            // AppState.auth.getId() is read below, so auth must be initialized and signed in first.
            if (!AppState.isAuthReady() || AppState.auth.getId() == null) return

            // The value defaults to 0 when nothing is stored, so a first check always passes the
            // seven-day gate.
            val lastLaterPressDate = activity
                .getSharedPreferences(RATE_US_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getLong(LATER_PRESSED_TIME_STORAGE_KEY + "-" + AppState.auth.getId(), 0)

            // If they've pressed later _less_ than a week ago, it hasn't been long enough.
            if (System.currentTimeMillis() - lastLaterPressDate < TimeUnit.DAYS.toMillis(7)) return

            val reviewManager = ReviewManagerFactory.create(activity)

            val request = reviewManager.requestReviewFlow()
            // A failed request is silently ignored, and the Play library still decides whether a
            // dialog actually appears.
            request.addOnCompleteListener { requestTask ->
                if (requestTask.isSuccessful) {
                    val reviewInfo: ReviewInfo = requestTask.result
                    reviewManager.launchReviewFlow(activity, reviewInfo)
                        .addOnCompleteListener { }
                }
            }
        }
    }
}
