/*
 * Backs a two-page profile ViewPager: page 0 shows badge progress and page 1 lesson progress, both
 * bound from the same Puppr. Each page is inflated, bound and added to the container in
 * instantiateItem, and the view itself serves as the page key. The most recently built views are
 * kept in fields so callers can reach them, and lessonSortId carries a sort choice into a
 * re-created lessons page.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.zenmelin.puppr.R
import com.zenmelin.puppr.data.Puppr

open class ProfilePagerAdapter(
    val context: Context,
    val puppr: Puppr?
) : PagerAdapter() {
    /**
     * Replaced each time its page is instantiated and not cleared in destroyItem.
     */
    var lessonProgressView: LessonProgressView? = null
    var badgeProgressView: BadgeProgressView? = null
    /**
     * Zero means no choice; a positive id is checked on the sort button of each newly built
     * lessons page.
     */
    var lessonSortId = 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return when (position) {
            0 -> {
                badgeProgressView = LayoutInflater.from(context).inflate(R.layout.profile_badges, container, false) as BadgeProgressView
                // The badge view gets its own mutable copy of the badge progress map.
                badgeProgressView?.bindBadges(puppr, puppr?.badgeProgress?.toMutableMap())
                container.addView(badgeProgressView)
                // Returned as the page key that isViewFromObject compares against.
                badgeProgressView!!
            }
            else -> {
                lessonProgressView = LayoutInflater.from(context).inflate(R.layout.profile_progress, container, false) as LessonProgressView
                lessonProgressView?.setLessonStates(puppr?.lessonProgressState)
                if (lessonSortId > 0) {
                    lessonProgressView?.sortButton?.check(lessonSortId)
                }
                container.addView(lessonProgressView)
                lessonProgressView!!
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is the page view itself, so removing it from the container tears the page down.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return NUM_PAGES
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Titles follow the same order as instantiateItem: badges first, training progress for any
     * other position.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.badges)
            else -> context.getString(R.string.training_progress)
        }
    }

    companion object {
        const val NUM_PAGES = 2
    }
}
