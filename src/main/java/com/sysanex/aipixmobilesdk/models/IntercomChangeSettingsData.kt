/*
 * Pairs an enabled flag with a VideocontrolTimetable, sent as JSON "is_enabled" and "timetable";
 * the parcel carries the flag as an int followed directly by the timetable's own parcelled fields.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IntercomChangeSettingsData(
    @SerializedName("is_enabled")
    val is_enabled: Boolean,
    @SerializedName("timetable")
    val timetable: VideocontrolTimetable
) : Parcelable {
    /**
     * Any nonzero int means true; the timetable is read next from the same parcel, matching the
     * order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()!=0,
        VideocontrolTimetable.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (is_enabled) 1 else 0)
        timetable.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntercomChangeSettingsData> {
        override fun createFromParcel(parcel: Parcel): IntercomChangeSettingsData {
            return IntercomChangeSettingsData(parcel)
        }

        override fun newArray(size: Int): Array<IntercomChangeSettingsData?> {
            return arrayOfNulls(size)
        }
    }

}
