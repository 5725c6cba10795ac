package com.zenmelin.puppr.data.database

import androidx.appcompat.app.d_2
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.LessonPack

/**
 * Result callbacks default to no-ops, so callers that ignore the outcome may omit them.
 */
interface Database {
    val pupprs: Collection<Puppr>

    fun savePuppr(puppr: Puppr, onSuccess: (Puppr) -> Unit = {}, onFailure: () -> Unit = {})
    fun deletePuppr(puppr: Puppr, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})

    val unlockedPacks: Set<LessonPack>
    val unlockedUserBadges: Set<Badge>

    fun unlockAllPack(onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun unlockPack(pack: LessonPack, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    /**
     * Unlike the unlock calls, this reports no success or failure.
     */
    fun clearPacks()

    fun hasUnlockAll(): Boolean

    fun unlockBadge(badges: Collection<Badge>, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun saveEmail(email: String, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})

    fun leaveReview(onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun saveSubscription()

    /**
     * The promo code is applied together with the given d_2 value.
     */
    fun applyPromo(name: d_2, promoCode: String, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
}
