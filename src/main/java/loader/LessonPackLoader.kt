/*
 * Parses the bundled lesson-pack JSON into LessonPack objects with Moshi's reflection-based Kotlin
 * adapter, building a new Moshi instance on every call.
 */
package loader

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.zenmelin.puppr.data.content.LessonPack

/**
 * Reads the lesson packs that ship with the app from the assets.
 */
class LessonPackLoader {
    fun load(context: Context): List<LessonPack>? {
        // The whole asset is read into memory. A missing asset throws an IOException, malformed
        // JSON throws from Moshi, and a JSON null yields a null result.
        val json = context.assets.open(ASSET).bufferedReader().use { it.readText() }
        val type = Types.newParameterizedType(List::class.java, LessonPack::class.java)
        return Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter<List<LessonPack>>(type).fromJson(json)
    }

    companion object {
        const val ASSET = "LessonPacks.json"
    }
}
