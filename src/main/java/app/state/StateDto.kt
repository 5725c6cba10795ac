/*
 * Parses the old shared-preferences JSON state with Moshi's reflective Kotlin adapter. A JSON null
 * gives an all-null StateDto instead of null, and restoreLegacyState reads only currentPuppr.
 */
package app.state

import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.LessonPack
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

data class StateDto(
    val seenPacks: Set<LessonPack>?,
    val pupprs: Set<Puppr>?,
    val currentPuppr: Puppr?
) {
    companion object {
        fun fromJson(json: String): StateDto {
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            val type = StateDto::class.java
            val adapter = moshi.adapter<StateDto>(type)

            return adapter.fromJson(json) ?: StateDto(null, null, null)
        }
    }
}
