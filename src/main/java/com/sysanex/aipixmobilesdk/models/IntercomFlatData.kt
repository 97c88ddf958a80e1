/*
 * Holds a flat string under the JSON key "flat" and parcels it as one string that the Parcel
 * constructor reads back.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IntercomFlatData(
    @SerializedName("flat")
    val flat: String
) : Parcelable {
    /**
     * The !! throws a NullPointerException if the parcel yields a null string.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(flat)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntercomFlatData> {
        override fun createFromParcel(parcel: Parcel): IntercomFlatData {
            return IntercomFlatData(parcel)
        }

        override fun newArray(size: Int): Array<IntercomFlatData?> {
            return arrayOfNulls(size)
        }
    }

}
