/*
 * Provides a subscription screen with a two-page pager (live chat, unlock all), dot indicators,
 * and yearly and monthly buttons that buy through AppState.iap. Labels, descriptions and the
 * saving percentage are set once during init from the store's trial flag and prices. A successful
 * purchase removes the view from its parent, and any failure other than a cancel shows a toast.
 * The live-chat page's text animation is started and stopped on page changes and through
 * startAnims and stopAnims.
 */
package com.zenmelin.puppr.iap.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.state.AppState
import app.databinding.SubscriptionBindingBase

import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.iap.GoogleIap
import com.zenmelin.puppr.iap.Iap

class IapSubscribeView : FrameLayout {

    /**
     * Set by init in every constructor. It is public so the host can reach the inner views.
     */
    var binding : SubscriptionBindingBase? = null
    private var root : View? = null
    /**
     * Every constructor calls init, so the layout is built the same way whether the view comes
     * from code or from XML.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init(){

        val inflater = LayoutInflater.from(context)
        // Inflated with no parent and not attached.
        binding = DataBindingUtil.inflate(inflater, R.layout.iap_subscribe_layout,null,false)

        binding?.apply {

            // set up view pager
            viewPager.adapter = SubscriptionAdapter()

            // viewpager selection highlight logic
            selection1.setBackgroundResource(R.drawable.grey_circle_full)
            // The pager opens on page 0, so the first dot starts filled.
            selection2.setBackgroundResource(R.drawable.grey_circle_empty)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                // Page 0 restarts the live-chat animation and page 1 stops it, so it runs only
                // while that page is shown. getCount is 2, so these are the only positions.
                override fun onPageSelected(position: Int) {
                    when(position){
                        0 -> {
                            selection1.setBackgroundResource(R.drawable.grey_circle_full)
                            selection2.setBackgroundResource(R.drawable.grey_circle_empty)
                            (viewPager.adapter as SubscriptionAdapter).startTextAnim()
                        }
                        1 -> {
                            selection1.setBackgroundResource(R.drawable.grey_circle_empty)
                            selection2.setBackgroundResource(R.drawable.grey_circle_full)
                            (viewPager.adapter as SubscriptionAdapter).stopTextAnim()

                        }
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            })

            // show correct subscribe 1 button text
            val hasTrial = AppState.iap.isTrialAvailable(Iap.YEARLY_SUB_SKU)
            // With a trial, the monthly button gets the outline style with white text, leaving the
            // yearly trial button as the main choice. Without a trial, it gets the filled white
            // style with dark purple text.
            if(hasTrial){
                sub2Button.setBackgroundResource(R.drawable.white_outline_button_background_selector)
                sub2Button.setTextColor(ContextCompat.getColor(getContext(), R.color.white))
            }
            else{
                sub2Button.setBackgroundResource(R.drawable.white_button_background_selector)
                sub2Button.setTextColor(ContextCompat.getColor(getContext(), R.color.purple_dark))
            }
            sub1Button.setText(
                when(hasTrial){
                    true -> R.string.start_trial
                    false -> R.string.subscribe_yearly
                })

            // yearly sub
            sub1Button.setOnClickListener {
                AppState.iap.purchase(Iap.YEARLY_SUB_SKU, object : Iap.Callback{
                    override fun onPurchaseSuccessful() {
                        dismiss()
                    }

                    override fun onPurchasedFailed(code: Int) = showPurchaseError(code)
                })
            }
            // The chosen format string gets the yearly price text. An unknown price leaves its
            // slot blank.
            sub1Description.text =
                String.format(
                    when(hasTrial){
                        true -> context.resources.getString(R.string.iap_subscribe_sub1_description_trial)
                        false -> context.resources.getString(R.string.iap_subscribe_sub1_description_notrial)
                    },AppState.iap.getPriceString(Iap.YEARLY_SUB_SKU).orEmpty())

            // monthly sub
            sub2Button.setOnClickListener {
                AppState.iap.purchase(Iap.MONTHLY_SUB_SKU, object : Iap.Callback{
                    override fun onPurchaseSuccessful() {
                        dismiss()
                        // Unlike the yearly path, a monthly success also unlocks every pack in the
                        // local database; this is skipped when the database is null.
                        AppState.database?.unlockAllPack()
                    }

                    override fun onPurchasedFailed(code: Int) = showPurchaseError(code)
                })
            }
            // For example, a yearly price of 35.99 gives 2.999 per month. With a monthly price of
            // 4.99, discount = (4.99 - 2.999) * 100 / 4.99 ≈ 39.9, shown as "40%".
            val priceYearly = (AppState.iap.getPriceValue(Iap.YEARLY_SUB_SKU) ?: 0f).div(12)  // price per month when yearly
            val priceMonthly = AppState.iap.getPriceValue(Iap.MONTHLY_SUB_SKU) ?: 0f
            val discount = ((priceMonthly - priceYearly) * 100f) / priceMonthly
            savePercentText.text = "${Math.round(discount)}%"
            sub2Description.text =
                String.format(
                    context.resources.getString(R.string.iap_subscribe_sub2_description),AppState.iap.getPriceString(Iap.MONTHLY_SUB_SKU).orEmpty())

            // close
            closeIcon.setOnClickListener {
                dismiss()
            }

            // close icon
            val unwrappedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_plus)
            // mutate gives this drawable its own state, so the tint does not change other places
            // that load ic_plus.
            var wr = DrawableCompat.wrap(unwrappedDrawable!!.mutate())
            DrawableCompat.setTint(wr, ContextCompat.getColor(getContext(), R.color.purple_dark))
            closeIcon.setImageDrawable(wr)


            addView(root)
        }

        try {
            // Elevation exists only from API 21. Any exception while setting it is swallowed.
            if (Build.VERSION.SDK_INT >= 21)
                elevation = 15f
        }
        catch (e:Exception){}


    }

    // A purchase that can't go through (no store, billing unavailable ...) says why; a cancel (code
    // 1) says nothing.
    private fun showPurchaseError(code: Int) {
        if (code != 1) Toast.makeText(context, GoogleIap.errorString(code), Toast.LENGTH_LONG).show()
    }

    fun dismiss(){
        // Does nothing when the view is not attached, and it assumes the parent is a ViewGroup.
        if (parent != null)
            (parent as ViewGroup).removeView(this)
    }

    /**
     * GONE removes the icon from the layout as well as hiding it.
     */
    fun showClose(show:Boolean){
        binding?.apply {
            closeIcon.visibility = if(show)View.VISIBLE else View.GONE
        }
    }

    fun startAnims(){
        // Lets the host start the live-chat animation when the screen becomes visible, not only on
        // page changes.
        binding?.let {(it.viewPager.adapter as SubscriptionAdapter).startTextAnim()}
    }

    fun stopAnims(){
        binding?.let {(it.viewPager.adapter as SubscriptionAdapter).stopTextAnim()}
    }

    class SubscriptionAdapter : PagerAdapter(){
        /**
         * Set only when page 0 is instantiated. The isInitialized checks make start and stop do
         * nothing before that.
         */
        lateinit var view1 : IapSubscriptionLiveChatView
        override fun getCount() = 2

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself, so a reference comparison identifies
            // it.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var subView : View? = null

            when(position) {
                0 -> {
                    // LIVE CHAT
                    subView = IapSubscriptionLiveChatView(container.context)
                    view1 = subView
                    // Starts right away, so the animation runs on first display without waiting
                    // for a page change.
                    startTextAnim()
                    container.addView(subView)
                }
                1 -> {
                    // ALL ACCESS
                    subView = IapSubscriptionUnlockAllView(container.context)
                    container.addView(subView)
                }
            }
            return subView!!
        }


        fun startTextAnim(){
            if (this::view1.isInitialized) view1.startTextAnimation()
        }

        fun stopTextAnim(){
            if (this::view1.isInitialized) view1.stopTextAnimation()
        }
    }

}
