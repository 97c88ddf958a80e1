/*
 * Carries a title string under the JSON key "title" and parcels it as a single string, rebuilt by
 * the Parcel constructor that CREATOR calls.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IntercomChangeTitleData(
    @SerializedName("title")
    val title: String
) : Parcelable {
    /**
     * The !! throws a NullPointerException if a null string is read.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntercomChangeTitleData> {
        override fun createFromParcel(parcel: Parcel): IntercomChangeTitleData {
            return IntercomChangeTitleData(parcel)
        }

        override fun newArray(size: Int): Array<IntercomChangeTitleData?> {
            return arrayOfNulls(size)
        }
    }

}
