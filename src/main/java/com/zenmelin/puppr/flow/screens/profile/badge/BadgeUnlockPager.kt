/*
 * Supplies one page per badge to a ViewPager. Each page is inflated fresh, its card bound as
 * unlocked on a white background and added to the container. The page view itself is returned as
 * the key that isViewFromObject compares and destroyItem removes.
 */
package com.zenmelin.puppr.flow.screens.profile.badge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.zenmelin.puppr.R
import com.zenmelin.puppr.data.content.Badge

class BadgeUnlockPager(val badges: List<Badge>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.dialog_badge_unlock_page, container, false)

        view.findViewById<BadgeInfoCardView>(R.id.card)
                .apply {
                    setBackgroundResource(R.color.white)
                    bind(badges[position], unlocked = true)
                }

        container.addView(view)

        return view
    }

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = badges.size

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
