/*
 * Shows the unlock-all subscription layout as a static card; each constructor inflates it and adds
 * it as the only child, with no state or behaviour beyond that.
 */
package com.zenmelin.puppr.iap.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zenmelin.dogtrainer.R

class IapSubscriptionUnlockAllView : FrameLayout {
    private lateinit var root: View

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // With a null parent the XML root's layout attributes are dropped, and addView applies
        // this FrameLayout's default layout params instead.
        root = LayoutInflater.from(context).inflate(R.layout.iap_subscribe_unlock_all_layout, null)
        addView(root)
    }
}
