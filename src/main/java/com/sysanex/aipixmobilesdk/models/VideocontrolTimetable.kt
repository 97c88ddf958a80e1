/*
 * Holds a schedule made of day entries and time intervals, filled by Gson and passed between
 * Android components as a Parcelable. Each list is stored as a presence flag, then its size, then
 * each element written by that element's own writeToParcel. createFromParcel reads the flag, size
 * and elements back in the same order through the element classes' CREATOR fields.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Timetable of days and time intervals
 */
data class VideocontrolTimetable(
    @SerializedName("days")
    val days: ArrayList<VideocontrolTimetableDay>? = null,
    @SerializedName("intervals")
    val intervals: ArrayList<VideocontrolTimetableInterval>? = null

    ):Parcelable{
    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // A null list writes only 0, while an empty list writes 1 then 0, so the reader can
            // tell null from empty.
            if (days == null) writeInt(0) else {
                writeInt(1)
                writeInt(days.size)
                days.forEach { it.writeToParcel(this,flags) }
            }
            if (intervals == null) writeInt(0) else {
                writeInt(1)
                writeInt(intervals.size)
                intervals.forEach { it.writeToParcel(this,flags) }
            }
        }

    }

    class Creator : Parcelable.Creator<VideocontrolTimetable> {
        override fun createFromParcel(parcel: Parcel): VideocontrolTimetable {
            return VideocontrolTimetable(
                if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<VideocontrolTimetableDay>(size).apply {
                        // The size read from the parcel sets both the list capacity and how many
                        // records are consumed; for example, a size of 3 reads three day records
                        // before the intervals flag is read.
                        repeat(size) {
                            add(VideocontrolTimetableDay.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<VideocontrolTimetableInterval>(size).apply {
                        repeat(size) {
                            add(VideocontrolTimetableInterval.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<VideocontrolTimetable?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideocontrolTimetable> = Creator()
    }
}
