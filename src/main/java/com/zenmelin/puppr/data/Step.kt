/*
 * Holds one step's text and how its media is shown (video flag, image size and extension), read
 * from JSON by Moshi and copied through a Parcel in the order text, flag, size, extension.
 */
package com.zenmelin.puppr.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.io.Serializable

data class Step (
        @Json(name = "Text")
        val text: String,
        @Json(name = "UseVideo")
        val useVideo: Boolean = false,
        @Json(name = "ImageSize")
        val imageSize: String = "",
        @Json(name = "ImageExtension")
        val imageExtension: String = ".png"
): Parcelable, Serializable {
    /**
     * Calling toString on a null string read from the parcel yields the text "null".
     */
    constructor(source: Parcel) : this(
            source.readString().toString(),
            1 == source.readInt(),
            source.readString().toString(),
            source.readString().toString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        // The flag travels as 1 or 0, and only 1 reads back as true.
        writeInt((if (useVideo) 1 else 0))
        writeString(imageSize)
        writeString(imageExtension)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Step> = object : Parcelable.Creator<Step> {
            override fun createFromParcel(source: Parcel): Step = Step(source)
            override fun newArray(size: Int): Array<Step?> = arrayOfNulls(size)
        }
    }
}
