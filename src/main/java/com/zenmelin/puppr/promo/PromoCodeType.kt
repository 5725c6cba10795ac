/*
 * Enumerates the promo code kinds, each tied to a string resource id, and turns type strings into
 * them.
 */
package com.zenmelin.puppr.promo

import com.zenmelin.puppr.R

enum class PromoCodeType(val resId: Int) {
    LESSON_PACK(R.string.promo_code_type_lesson_pack),
    LIVECHAT_LESSON_PACK(R.string.promo_code_type_livechat_lesson_pack),
    GIFT_PREMIUM(R.string.promo_code_type_gift_premium);

    companion object {
        /**
         * Any unrecognised string, including an empty one, becomes LESSON_PACK.
         */
        fun fromString(type: String) = when(type) {
            "LessonPack" -> LESSON_PACK
            "LiveChatTrialWithLessonPack" -> LIVECHAT_LESSON_PACK
            "GiftPremium" -> GIFT_PREMIUM
            else -> LESSON_PACK
        }
    }
}
