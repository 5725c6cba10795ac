/*
 * Builds the main pager's pages once, during construction, as HostFragments that each wrap one
 * screen, and returns them by position. The pager relies on getCount and getItem agreeing with the
 * list.
 */
package com.zenmelin.puppr.flow

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zenmelin.puppr.flow.screens.LessonPackFragment
import com.zenmelin.puppr.flow.screens.LiveChatFragment
import com.zenmelin.puppr.flow.screens.ProfileFragment
import app.shop.ShopFragment

class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val tabList: MutableList<Fragment> = ArrayList()

    val tabs: List<Fragment>
        get() = tabList

    init {
        initializeTabs()
    }

    private fun initializeTabs() {
        tabList.add(HostFragment.newInstance(LessonPackFragment()))
        tabList.add(HostFragment.newInstance(LiveChatFragment()))
        tabList.add(HostFragment.newInstance(ShopFragment()))
        tabList.add(HostFragment.newInstance(ProfileFragment()))
    }

    override fun getCount(): Int {
        // This fixed count matches the four entries added in initializeTabs; if only one changes,
        // getItem throws for positions past the list.
        return 4
    }

    override fun getItem(position: Int): Fragment {
        return tabList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles come from the index, so position 2 gives TAB2.
        return "TAB$position"
    }
}
