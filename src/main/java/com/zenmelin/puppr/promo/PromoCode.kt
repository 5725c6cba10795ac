package com.zenmelin.puppr.promo

import androidx.annotation.Keep

@Keep
data class PromoCode (
    val code: String,
    val isActive: Boolean,
    val type: PromoCodeType?,
    val customPack: String?,
    val trialLengthInWeeks: Long = 0, // Length of the trial in weeks
    val maxActivations: Long = -1, // How many users may redeem it; -1 for any number
    val premiumLengthInMonths: Long? = null, // Length of a gift of premium in months
)
