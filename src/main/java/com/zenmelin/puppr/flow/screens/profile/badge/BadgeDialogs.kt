/*
 * Shows a set of newly unlocked badges as an overlay on MainActivity and, once the overlay is
 * dismissed, can pass on to RateUsHelper's rating dialog.
 */
package com.zenmelin.puppr.flow.screens.profile.badge

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zenmelin.puppr.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.utils.RateUsHelper

object BadgeDialogs {

    fun onBadgeUnlockClosed(activity: Activity) { RateUsHelper.showRateUsDialog(activity) }

    fun showUnlockDialog(activity: MainActivity, badges: List<Badge>) {
        // An empty list returns before inflating, so no overlay appears and badges[0] below always
        // exists.
        if (badges.isEmpty()) return

        val badgeUnlockView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_badge_unlock, null, false) as BadgeUnlockView
        badgeUnlockView.showUnlockedBadges(badges)

        badgeUnlockView.findViewById<View>(R.id.close).setOnClickListener {
            activity.clearOverlay()
            // The rating dialog follows only when the first badge is not HELLO_FRIEND and the
            // session count is at least 2; for example, a count of 1 just clears the overlay.
            if (badges[0] != Badge.HELLO_FRIEND && RateUsHelper.getSessionCount(activity) >= 2) {
                onBadgeUnlockClosed(activity)
            }
        }

        badgeUnlockView.setOnClickListener {
            activity.clearOverlay()
            if (badges[0] != Badge.HELLO_FRIEND && RateUsHelper.getSessionCount(activity) >= 2) {
                onBadgeUnlockClosed(activity)
            }
        }

        activity.overlay(badgeUnlockView)
    }

    fun showInfoDialog(context: Context) {
    }

}
