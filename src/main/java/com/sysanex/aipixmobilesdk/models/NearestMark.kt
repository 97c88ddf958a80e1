/*
 * Wraps one VideocontrolEvent under the JSON key "mark" and parcels it as a nested Parcelable.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NearestMark(
    @SerializedName("mark")
    val mark: VideocontrolEvent
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<VideocontrolEvent>(NearestMark::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mark, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NearestMark> {
        override fun createFromParcel(parcel: Parcel): NearestMark {
            return NearestMark(parcel)
        }

        override fun newArray(size: Int): Array<NearestMark?> {
            return arrayOfNulls(size)
        }
    }
}
