/*
 * Converts a snapshot of seen pack ids, the Puppr set and the current Puppr to and from JSON. Both
 * directions build an identical Moshi instance with the reflective Kotlin adapter, so they share
 * one field mapping.
 */
package com.zenmelin.puppr

import com.zenmelin.puppr.data.Puppr
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

data class StateDto (
    val seenPacks: Set<String>?,
    val pupprs: Set<Puppr>?,
    val currentPuppr: Puppr?
) {
    fun toJson(): String {
        val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        val jsonAdapter: JsonAdapter<StateDto> =
            moshi.adapter(StateDto::class.java)

        return jsonAdapter.toJson(this)
    }

    companion object {
        fun fromJson(json: String): StateDto {
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            val jsonAdapter: JsonAdapter<StateDto> =
                moshi.adapter<StateDto>(StateDto::class.java)

            // A JSON null literal gives a state with all three fields null instead of a null
            // result.
            return jsonAdapter.fromJson(json) ?: StateDto(null, null, null)
        }
    }
}
