/*
 * Keeps per-user training state (clicker counts, seen packs, pending badges, session data) in
 * mutable collections keyed by a String key, and converts it to and from JSON with Moshi. Callers
 * change fields in place and then serialize; fromJson rebuilds the object from that same JSON
 * format.
 */
package com.zenmelin.puppr.data.database

import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.LessonPack
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import app.helpers.getOrPutValue
import com.zenmelin.puppr.misc.session.SessionHistory

data class LocalState(
    var currentPupprId: String? = null,
    var clickerCount: MutableMap<String, Int> = mutableMapOf(),
    val seenPacks: MutableSet<LessonPack> = mutableSetOf(),
    val pendingUserBadgeUnlocks: MutableSet<Badge> = mutableSetOf(),
    val pendingBadgeUnlocks: MutableMap<String, MutableSet<Badge>> = mutableMapOf(),
    val sessionHistory: SessionHistory = SessionHistory(),
    var lastSessionTime: MutableMap<String, Long> = mutableMapOf(),
    var consecutiveTrainingDays: MutableMap<String, Int> = mutableMapOf(),
    var dailySession: MutableMap<String, Int> = mutableMapOf(),
    var leftReview: Boolean = false
) {
    /**
     * Returns 0 when puppr is null or no count is stored for its key yet.
     */
    fun getClickerCount(puppr: Puppr?): Int {
        return clickerCount[puppr?.key] ?: 0
    }

    fun getPendingBadgeUnlocks(key: String): MutableSet<Badge> {
        // For a key with no entry, getOrPutValue is given a factory for an empty set.
        return pendingBadgeUnlocks.getOrPutValue(key) {
            mutableSetOf()
        }
    }

    fun onClickerClicked(puppr: Puppr?) {
        // Both elvis returns make a null puppr or null key a no-op; otherwise the count goes from
        // 0 to 1 on the first click and then increases by one each time.
        clickerCount[puppr?.key ?: return] = getClickerCount(puppr ?: return) + 1
    }

    fun toJson(): String {
        // SessionHistory.Adapter is added before KotlinJsonAdapterFactory, so Moshi uses it for
        // SessionHistory ahead of reflection.
        return Moshi.Builder().add(SessionHistory.Adapter).add(KotlinJsonAdapterFactory()).build().adapter(LocalState::class.java).toJson(this)
    }

    companion object {
        // Returns null when the JSON is missing or cannot be parsed.
        fun fromJson(json: String?): LocalState? {
            return try {
                // Uses the same adapter setup as toJson, so saved output reads back.
                val adapter = Moshi.Builder().add(SessionHistory.Adapter).add(KotlinJsonAdapterFactory()).build().adapter(LocalState::class.java)
                if (json != null) adapter.fromJson(json) else null
            } catch (e: Exception) {
                null
            }
        }
    }
}
