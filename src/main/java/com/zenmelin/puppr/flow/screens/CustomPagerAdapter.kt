/*
 * Fills a `ViewPager` with one page per `CustomPagerEnum` entry. Each page is inflated with that
 * entry's image and its text phrased with `puppr`.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zenmelin.puppr.R
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.misc.phrase

class CustomPagerAdapter(val context: Context, val puppr: Puppr) : PagerAdapter() {
    override fun getCount() = CustomPagerEnum.values().size
    /**
     * `instantiateItem` returns the page view itself as its key, so a reference comparison is
     * enough here.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated without attaching it, so it is added exactly once by the
        // `addView` call below.
        val layout = inflater.inflate(R.layout.sign_up_pager_item, collection, false)

        val image = layout.findViewById<ImageView>(R.id.image)
        val text = layout.findViewById<TextView>(R.id.text)

        image.setImageResource(CustomPagerEnum.values()[position].image)
        text.phrase(CustomPagerEnum.values()[position].text, puppr)
        collection.addView(layout)
        return layout
    }
    /**
     * The key is the page view, so removing it detaches the page.
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) = container.removeView(view as View)
}
