/*
 * Holds one dated visit-history entry that Gson fills from the keys date and history, and passes
 * it between Android components as a Parcelable. The parcel holds the date string, then an int
 * flag, then the nested history only when the flag is 1. The Parcel constructor must read in the
 * same order that writeToParcel writes.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VisitHistoryGroupData(
    @SerializedName("date") val date: String? = null,
    @SerializedName("history") val history: VideocontrolVisitHistory? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // presence flag precedes the nested history
        if (parcel.readInt() == 0) null else VideocontrolVisitHistory.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        // Writing only the 0 flag lets the reader return null without reading any history fields.
        if (history == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            history.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitHistoryGroupData> {
        override fun createFromParcel(parcel: Parcel): VisitHistoryGroupData {
            return VisitHistoryGroupData(parcel)
        }

        override fun newArray(size: Int): Array<VisitHistoryGroupData?> {
            return arrayOfNulls(size)
        }
    }
}
