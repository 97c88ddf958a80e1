/*
 * Stores one timetable day entry as three non-null strings, which Gson fills from JSON and which
 * pass through a Parcel. writeToParcel writes type, from and to in that order, and
 * createFromParcel reads them back in the same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Timetable day with its time range
 */
data class VideocontrolTimetableDay(
    @SerializedName("type")
    val type: String,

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
            writeString(type)
            writeString(from)
            writeString(to)
        }
    }

    class Creator : Parcelable.Creator<VideocontrolTimetableDay> {
        override fun createFromParcel(parcel: Parcel): VideocontrolTimetableDay {
            // Each !! throws NullPointerException if the parcel holds a null string, because all
            // three properties are non-nullable.
            return VideocontrolTimetableDay(
                parcel.readString()!!,parcel.readString()!!,parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideocontrolTimetableDay?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideocontrolTimetableDay> = Creator()
    }
}
