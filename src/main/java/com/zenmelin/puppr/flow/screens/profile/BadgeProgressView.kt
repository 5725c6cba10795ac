/*
 * Fills a scrolling list with one card per Badge value, in the enum's declared order. Each call to
 * bindBadges clears the container and rebuilds every card, so it can be called again when the dog
 * or the badge states change. onFinishInflate must have found the container before the first bind.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import app.helpers.getBadgeProgress
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.flow.screens.profile.badge.BadgeInfoCardView

/**
 * The badges page: one card per badge. An earned badge shows its unlocked description, the others
 * are dimmed and show how far the dog has come ("x of y") where the badge counts steps.
 */
class BadgeProgressView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    lateinit var badgesView: LinearLayout

    override fun onFinishInflate() {
        super.onFinishInflate()
        badgesView = findViewById(R.id.badges)
    }

    /**
     * badgeStates marks the earned badges; the user's badges kept in the database count as earned
     * too.
     */
    fun bindBadges(puppr: Puppr?, badgeStates: Map<Badge, Boolean>?) {
        badgesView.removeAllViews()
        for (badge in Badge.values()) {
            // A badge counts as earned if either source says so. A null map, a missing entry or a
            // missing database each count as not earned from that source.
            val unlocked = badgeStates?.get(badge) == true ||
                AppState.database?.unlockedUserBadges?.contains(badge) == true
            val card = LayoutInflater.from(context)
                .inflate(R.layout.profile_badge_item, badgesView, false) as BadgeInfoCardView
            // Earned cards receive no progress, so only locked cards can show a count. A null
            // puppr also gives no progress.
            card.bind(badge, if (unlocked) null else puppr?.getBadgeProgress(badge), unlocked)
            card.alpha = if (unlocked) 1F else 0.5F
            badgesView.addView(card)
        }
    }
}
