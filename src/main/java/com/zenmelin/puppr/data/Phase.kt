/*
 * Holds a titled list of steps, read from JSON by Moshi under the keys Title and Steps and carried
 * through a Parcel, where the title is written before the steps and must be read back in that same
 * order.
 */
package com.zenmelin.puppr.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.io.Serializable

data class Phase (
        @Json(name = "Title")
        val title: String,
        @Json(name = "Steps")
        val steps: List<Step> = listOf()
): Parcelable, Serializable {
    /**
     * A null title read from the parcel becomes the text "null", and steps are rebuilt with Step's
     * class loader.
     */
    constructor(source: Parcel) : this(
            source.readString().toString(),
            ArrayList<Step>().apply { source.readList(this, Step::class.java.classLoader) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeList(steps)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Phase> = object : Parcelable.Creator<Phase> {
            override fun createFromParcel(source: Parcel): Phase = Phase(source)
            override fun newArray(size: Int): Array<Phase?> = arrayOfNulls(size)
        }
    }
}
