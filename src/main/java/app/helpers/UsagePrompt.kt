/*
 * Forwards to RateUsHelper: usageCount returns its session count and show opens its rate-us
 * dialog.
 */
package app.helpers

import android.app.Activity
import android.content.Context
import com.zenmelin.puppr.utils.RateUsHelper

/**
 * Asks for a store review once the app has been used enough.
 */
object UsagePrompt {
    fun usageCount(context: Context) = RateUsHelper.getSessionCount(context)

    fun show(activity: Activity) = RateUsHelper.showRateUsDialog(activity)
}
