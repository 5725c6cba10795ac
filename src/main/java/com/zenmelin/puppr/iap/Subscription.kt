/*
 * Holds the premium access record and extends it on each purchase or promo code. Both
 * updateSubscription overloads work out an expiration counted from now, stamp the recent purchase
 * date and keep the first purchase date. Both then end in save, which marks the record active and
 * writes it through AppState.database. isSubscribed and updateActiveState both depend on
 * isExpired, which parses the stored string with the same UTC pattern that format writes.
 */
package com.zenmelin.puppr.iap

import app.state.AppState
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.zenmelin.puppr.promo.PromoCode
import com.zenmelin.puppr.promo.PromoCodeType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The user's premium access as kept under subscribers/<uid>: a Play subscription, a live-chat
 * trial or a gift from a promo code. Dates are UTC strings; access ends at the expiration date.
 */
class Subscription(
    var active: Boolean = false,
    var expirationDate: String? = null,
    var originalPurchaseDate: String? = null,
    var recentPurchaseDate: String? = null,
    var subscriptionType: SubscriptionType? = null,
    var freshchatRestoreId: String? = null
) {
    val isSubscribed: Boolean
        get() = active && !isExpired()

    fun updateActiveState() {
        if (isExpired()) active = false
    }

    /**
     * A subscription bought or restored through Play runs one billing period from now, renewed
     * each time Play reports it owned.
     */
    fun updateSubscription(purchase: Purchase, details: ProductDetails, newPurchase: Boolean) {
        // Takes the last pricing phase of the first offer, the recurring phase that follows any
        // introductory ones.
        val period = details.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.lastOrNull()?.billingPeriod
        // Billing periods are ISO 8601 durations: P1M gives a count of 1 and unit M, and P2W gives
        // 2 and W. A missing or unmatched period falls back to one month, and in a compound period
        // only the first part counts.
        val match = Regex("P(\\d+)([DWMY])").find(period ?: "")
        val expiration = Calendar.getInstance()
        expiration.add(
            when (match?.groupValues?.get(2)) {
                "D" -> Calendar.DAY_OF_YEAR
                "W" -> Calendar.WEEK_OF_YEAR
                "Y" -> Calendar.YEAR
                else -> Calendar.MONTH
            },
            match?.groupValues?.get(1)?.toInt() ?: 1
        )
        // The recent date is the purchase's own time, while the expiration is counted from now.
        recentPurchaseDate = format(Date(purchase.purchaseTime))
        // A restore keeps the stored original date unless none was stored yet.
        if (newPurchase || originalPurchaseDate == null) originalPurchaseDate = recentPurchaseDate
        save(SubscriptionType.AllAccess, expiration.time)
    }

    /**
     * A live-chat code gives a trial of its weeks; a gift code gives its months of premium
     * (a year when it names none).
     */
    fun updateSubscription(promoCode: PromoCode) {
        val expiration = Calendar.getInstance()
        // A null premiumLengthInMonths gives 12 months. Every other code type takes the trial
        // branch, counted in weeks.
        val type = if (promoCode.type == PromoCodeType.GIFT_PREMIUM) {
            expiration.add(Calendar.MONTH, (promoCode.premiumLengthInMonths ?: 12L).toInt())
            SubscriptionType.AllAccess
        } else {
            expiration.add(Calendar.WEEK_OF_YEAR, promoCode.trialLengthInWeeks.toInt())
            SubscriptionType.LiveChatTrial
        }
        recentPurchaseDate = format(Date())
        if (originalPurchaseDate == null) originalPurchaseDate = recentPurchaseDate
        save(type, expiration.time)
    }

    private fun save(type: SubscriptionType, expiration: Date) {
        subscriptionType = type
        expirationDate = format(expiration)
        active = true
        AppState.database?.saveSubscription()
    }

    /**
     * An expiration date that can't be read counts as passed.
     */
    private fun isExpired(): Boolean {
        // A record with no expiration date at all counts as not expired.
        val expiration = expirationDate ?: return false
        val date = try {
            dateFormat().parse(expiration)
        } catch (e: Exception) {
            null
        }
        return date == null || date.before(Date())
    }

    private fun format(date: Date) = dateFormat().format(date)

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance, a class that is not
     * thread-safe, is shared. UTC and Locale.US keep the string the same on every device.
     */
    private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
