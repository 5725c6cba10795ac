package com.zenmelin.puppr.misc.session

import android.content.Context
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson

/**
 * A substitute for List<Session> which allows us to save back into Shared Preferences.
 */
class SessionHistory : ArrayList<Session>() {
    /**
     * Moshi writes a history as a JSON list of its sessions and reads it back from one.
     */
    object Adapter {
        @ToJson fun toJson(history: SessionHistory): List<Session> = history
        @FromJson fun fromJson(sessions: List<Session>) = SessionHistory().apply { addAll(sessions) }
    }

    companion object {
        const val SHARED_PREFERENCES = "SessionHistory"
        const val SHARED_PREFERENCES_KEY = "DefaultSessionHistory"

        private fun getDefault(context: Context): SessionHistory {
            val preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
            val json = preferences.getString(SHARED_PREFERENCES_KEY, "[]")
            return fromJson(json)
        }

        /**
         * Returns an empty history when the adapter yields null, as it does for the JSON literal
         * null.
         */
        fun fromJson(it: String): SessionHistory {
            val moshi = Moshi.Builder().add(Adapter).add(KotlinJsonAdapterFactory()).build()
            val json = moshi.adapter(SessionHistory::class.java).fromJson(it)
            return json ?: SessionHistory()
        }
    }

    /**
     * Removes all sessions that start before a certain time.
     */
    fun trimBefore(date: Long) {
        // Only start is compared, so a long session that began before the cutoff is dropped even
        // if it is still beating.
        removeAll { it.start < date }
    }

    /**
     * Removes all sessions up to a certain number from the start of the list.
     */
    fun trimTo(count: Int) {
        // Keeps the last count sessions. With size 8 and count 5, indices 0 to 2 are removed. When
        // count is at least size, nothing is removed.
        val trimStart = Math.max(size - count, 0)
        removeRange(0, trimStart)
    }

    /**
     * Saves this history to the default shared preferences
     */
    fun saveDefault(context: Context) {
        val preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
        preferences.edit().putString(SHARED_PREFERENCES_KEY, toJson()).apply()
    }

    fun toJson(): String {
        // Serialize
        val moshi = Moshi.Builder().add(Adapter).add(KotlinJsonAdapterFactory()).build()
        return moshi.adapter(SessionHistory::class.java).toJson(this)
    }
}
