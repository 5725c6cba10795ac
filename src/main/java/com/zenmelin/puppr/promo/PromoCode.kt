package com.zenmelin.puppr.promo

import androidx.annotation.Keep

@Keep
data class PromoCode (
    val code: String?,
    val active: Boolean,
    val type: PromoCodeType?,
    val customPack: String?,
    val trialLengthInWeeks: Long = 0, // Length of the trial in weeks
)
