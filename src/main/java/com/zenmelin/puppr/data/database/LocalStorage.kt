/*
 * Stores one LocalState as a JSON string in private SharedPreferences, using the same name for
 * file and key. getState returns a fresh default state when nothing is stored or parsing fails.
 */
package com.zenmelin.puppr.data.database

import android.content.Context

object LocalStorage {
    private const val LOCAL_STATE_PREF_KEY = "local_state"

    fun getState(context: Context): LocalState {
        val sharedPreferences = context.getSharedPreferences(LOCAL_STATE_PREF_KEY, Context.MODE_PRIVATE)
        val localState = if (sharedPreferences.contains(LOCAL_STATE_PREF_KEY)) {
            LocalState.fromJson(sharedPreferences.getString(LOCAL_STATE_PREF_KEY, null))
        } else {
            null
        }

        return localState ?: LocalState()
    }

    fun saveState(context: Context, state: LocalState?) {
        context.getSharedPreferences(LOCAL_STATE_PREF_KEY, Context.MODE_PRIVATE)
            .edit()
            .putString(LOCAL_STATE_PREF_KEY, state?.toJson())
            .apply()
    }
}
