/*
 * Feeds a ViewPager with one sign-up page per SignUpPage value, in declaration order, each showing
 * that value's icon and its title text formatted for the given Puppr.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zenmelin.puppr.data.Puppr
import app.helpers.ViewUtils

class SignUpPagerAdapter(private val context: Context, private val puppr: Puppr) : PagerAdapter() {
    override fun getCount() = SignUpPage.values().size

    /**
     * Each page's key is its own view, which instantiateItem returns, so the check is a plain
     * equality.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    /**
     * Position indexes SignUpPage.values(), so it must be below getCount().
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(com.zenmelin.dogtrainer.R.layout.sign_up_pager_item, container, false)
        view.findViewById<ImageView>(com.zenmelin.dogtrainer.R.id.image).setImageResource(SignUpPage.values()[position].iconResId)
        ViewUtils.setFormattedText(view.findViewById<TextView>(com.zenmelin.dogtrainer.R.id.text), SignUpPage.values()[position].titleResId, puppr)
        container.addView(view)
        return view
    }

    /**
     * The object is the view that instantiateItem returned, so it can be cast and removed
     * directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
