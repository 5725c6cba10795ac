/*
 * Holds a named profile with an optional photo URL and key, plus per-lesson progress states,
 * per-lesson last-update times and per-badge flags, and carries it through a Parcel. Maps are
 * written keyed by the lesson or badge key string and turned back into objects on read. The
 * constructor must read fields in exactly the order that writeToParcel writes them.
 */
package com.zenmelin.puppr.data

import android.os.Parcel
import android.os.Parcelable
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.Lesson

data class Puppr(
        val name: String?,
        val isMale: Boolean,
        val photoURL: String? = null,
        val key: String? = null,
        val lessonProgressState: Map<Lesson, ProgressState> = emptyMap(),
        val lessonProgressLastUpdated: Map<Lesson, Long> = emptyMap(),
        val badgeProgress: Map<Badge, Boolean> = emptyMap()
): Parcelable {
    /**
     * Each map key is looked up again with !!, so a key that no longer resolves to a lesson or
     * badge throws a NullPointerException.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            1 == source.readInt(),
            source.readString(),
            source.readString(),
            mutableMapOf<String, ProgressState>().apply {
                source.readMap(
                        this,
                        LessonState::class.java.classLoader
                )
            }.mapKeys { LessonDataHelper.lessonWithKey(it.key)!! },
            mutableMapOf<String, Long>().apply {
                source.readMap(
                        this,
                        LessonState::class.java.classLoader
                )
            }.mapKeys { LessonDataHelper.lessonWithKey(it.key)!! },
            mutableMapOf<String, Boolean>().apply {
                source.readMap(
                        this,
                        Boolean::class.java.classLoader
                )
            }.mapKeys { Badge.fromKey(it.key)!! }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        // The boolean goes in as 1 or 0, and the constructor treats only 1 as true.
        writeInt((if (isMale) 1 else 0))
        writeString(photoURL)
        writeString(key)
        writeMap(lessonProgressState.mapKeys { (lesson, _) -> lesson.key })
        writeMap(lessonProgressLastUpdated.mapKeys { (lesson, _) -> lesson.key })
        writeMap(badgeProgress.mapKeys { (badge, _) -> badge.key })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Puppr> = object : Parcelable.Creator<Puppr> {
            override fun createFromParcel(source: Parcel): Puppr = Puppr(source)
            override fun newArray(size: Int): Array<Puppr?> = arrayOfNulls(size)
        }
    }
}
