/*
 * Declares the storage contract for puppr profiles, unlocked packs, badges, email, review and
 * subscription state. Most writes report their outcome through onSuccess and onFailure callbacks,
 * which default to no-ops. The private DataSnapshot extensions read typed, nullable values from
 * Firebase. toPuppr and toSubscription use them to turn a snapshot into domain objects, giving
 * defaults when fields are missing.
 */
package com.zenmelin.puppr.data.database

import androidx.appcompat.app.AppCompatActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.iap.Subscription
import com.zenmelin.puppr.iap.SubscriptionType
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator
import java.text.SimpleDateFormat
import java.util.Date

interface Database {
    val pupprs: Collection<Puppr>

    /**
     * Unlike the other callbacks, savePuppr's onSuccess receives a Puppr.
     */
    fun savePuppr(puppr: Puppr, onSuccess: (Puppr) -> Unit = {}, onFailure: () -> Unit = {})
    fun deletePuppr(puppr: Puppr, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})

    val unlockedPacks: Set<LessonPack>
    val unlockedUserBadges: Set<Badge>

    fun unlockAllPack(onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun unlockPack(pack: LessonPack, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun clearPacks()

    fun hasUnlockAll(): Boolean

    fun unlockBadge(badges: Collection<Badge>, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun saveEmail(email: String, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})

    fun leaveReview(onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
    fun saveSubscription()

    /**
     * The promo code is applied from the given activity, which shows its progress and result.
     */
    fun applyPromo(name: AppCompatActivity, promoCode: String, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {})
}

private val DataSnapshot.asBoolean: Boolean?
    get() = getValue(Boolean::class.java)

private val DataSnapshot.asDate: Date?
    get() {
        // An absent value gives null. A string the pattern cannot parse makes
        // SimpleDateFormat.parse throw instead.
        val dateAsString = this.getValue(String::class.java) ?: return null
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss'Z'")
                .parse(dateAsString)
    }

private val DataSnapshot.asLong: Long?
    get() = getValue(Long::class.java)

private val DataSnapshot.asInt: Int?
    get() = getValue(Int::class.java)

private val DataSnapshot.asString: String?
    get() = getValue(String::class.java)

/**
 * The anonymous GenericTypeIndicator subclass keeps the List<String> element type at runtime so
 * Firebase can deserialize the list.
 */
internal val DataSnapshot.asStringList: List<String>?
    get() = getValue(object : GenericTypeIndicator<List<String>>() {})


internal fun DataSnapshot.toPuppr(): Puppr {
    // Entries whose "key" child is missing, or unknown to LessonDataHelper, become null and are
    // dropped by mapNotNull.
    val inProgressLessons = child("inProgressLessons").children
            .mapNotNull {
                val lesson = it.child("key").asString?.let { lessonKey -> LessonDataHelper.lessonWithKey(lessonKey) }
                if (lesson != null) {
                    Pair(lesson, it.child("dateAddedTimestamp").asLong)
                } else {
                    null
                }
            }

    val masteredLessons = child("masteredLessons").children
            .mapNotNull {
                val lesson = it.child("key").asString?.let { lessonKey -> LessonDataHelper.lessonWithKey(lessonKey) }
                if (lesson != null) Pair(lesson, it.child("dateAddedTimestamp").asLong)
                else null
            }

    val badges = mutableMapOf<Badge, Boolean>()
    this.child("unlockedBadges").children
            .map {
                // The cast assumes every unlockedBadges child holds a string; any other value,
                // including null, throws.
                it.value as String
            }.forEach { key ->
                val badge = Badge.fromKey(key)
                // Keys that Badge.fromKey does not recognise are skipped, so they never reach
                // badgeProgress.
                if (badge != null) {
                    badges[badge] = true
                }
            }

    return Puppr(
            key = key,
            name = child("name").asString,
            isMale = child("isMale").asBoolean ?: true,
            photoURL = child("photoURL").asString,
            lessonProgressState = (inProgressLessons.map { Pair(it.first, ProgressState.IN_PROGRESS) }
                    + masteredLessons.map { Pair(it.first, ProgressState.MASTERED) }).toMap(),
            lessonProgressLastUpdated = (inProgressLessons + masteredLessons).map { Pair(it.first, it.second) }.filter {
                // Lessons without a timestamp are left out. When a lesson appears in both lists,
                // the mastered timestamp overwrites the in-progress one.
                it.second != null
            }.map { Pair(it.first, it.second!!.toLong()) }.toMap(),
            badgeProgress = badges)
}

internal fun DataSnapshot.toSubscription(): Subscription {
    // Any exception while reading the fields gives a default Subscription() instead of failing the
    // caller.
    return try {
        Subscription(
            active = child("active").asBoolean ?: false,
            expirationDate = child("expirationDate").asString,
            originalPurchaseDate = child("originalPurchaseDate").asString,
            recentPurchaseDate = child("recentPurchaseDate").asString,
            subscriptionType = child("subscriptionType").asString?.let(SubscriptionType.Companion::fromString),
            freshchatRestoreId = child("freshchatRestoreId").asString)
    } catch (e: Exception) {
        Subscription()
    }
}
