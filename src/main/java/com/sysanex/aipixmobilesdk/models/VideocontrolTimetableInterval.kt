/*
 * Stores one time interval as two non-null strings, from and to, which Gson fills from JSON and
 * which pass through a Parcel; writeToParcel writes them in that order and createFromParcel reads
 * them back in the same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VideocontrolTimetableInterval(
    @SerializedName("from")
    val from: String,

    @SerializedName("to")
    val to: String

    ):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(from)
            writeString(to)
        }
    }

    class Creator : Parcelable.Creator<VideocontrolTimetableInterval> {
        override fun createFromParcel(parcel: Parcel): VideocontrolTimetableInterval {
            // Each !! throws NullPointerException when the parcel holds a null string, because
            // neither property accepts null.
            return VideocontrolTimetableInterval(
                parcel.readString()!!,parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideocontrolTimetableInterval?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideocontrolTimetableInterval> = Creator()
    }
}
