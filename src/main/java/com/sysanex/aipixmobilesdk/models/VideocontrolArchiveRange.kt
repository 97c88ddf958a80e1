/*
 * Gson model for a span given by two integers, from and duration, which is parcelled as two plain
 * ints.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolArchiveRange(

    @SerializedName("duration")
    val duration: Int,

    @SerializedName("from")
    val from: Int

): Parcelable {
    /**
     * Reads duration then from, the same order writeToParcel writes them; if only one side swaps,
     * the two values are silently exchanged with no error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(duration)
        parcel.writeInt(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolArchiveRange> {
        override fun createFromParcel(parcel: Parcel): VideocontrolArchiveRange {
            return VideocontrolArchiveRange(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolArchiveRange?> {
            return arrayOfNulls(size)
        }
    }

}
