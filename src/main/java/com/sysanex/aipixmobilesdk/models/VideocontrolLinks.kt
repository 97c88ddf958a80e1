/*
 * Gson fills these page links. The hand-written Parcelable code stores them as four strings in the
 * order first, last, next, prev.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Page links of a paged list; next is null on the last page.
 */
data class VideocontrolLinks(
    @SerializedName("first") val first: String? = null,
    @SerializedName("last") val last: String? = null,
    @SerializedName("next") val next: String? = null,
    @SerializedName("prev") val prev: String? = null
) : Parcelable {

    /**
     * Reads in the same order that writeToParcel writes. readString gives back null where null was
     * written, so no presence flags are needed.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first)
        parcel.writeString(last)
        parcel.writeString(next)
        parcel.writeString(prev)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR becomes the static field that Android needs to unparcel this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<VideocontrolLinks> {
        override fun createFromParcel(parcel: Parcel): VideocontrolLinks {
            return VideocontrolLinks(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolLinks?> {
            return arrayOfNulls(size)
        }
    }
}
