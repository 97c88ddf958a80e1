/*
 * Holds one dated visitor entry that Gson fills from the keys date and visitor, and passes it as a
 * Parcelable. The parcel holds the date string, then an int flag, then the nested visitor only
 * when the flag is 1. The constructor reads these in the same order, so any change to the fields
 * must change both methods.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VisitorsGroupData(
    @SerializedName("date") val date: String? = null,
    @SerializedName("visitor") val visitor: VideocontrolVisitor? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // presence flag precedes the nested visitor
        if (parcel.readInt() == 0) null else VideocontrolVisitor.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        if (visitor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            visitor.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitorsGroupData> {
        override fun createFromParcel(parcel: Parcel): VisitorsGroupData {
            return VisitorsGroupData(parcel)
        }

        override fun newArray(size: Int): Array<VisitorsGroupData?> {
            return arrayOfNulls(size)
        }
    }
}
