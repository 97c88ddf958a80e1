/*
 * Carries one flag under the JSON key "is_enabled", defaulting to false when built from Kotlin; it
 * travels through the parcel as an int.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IntercomDisabledData(
    @SerializedName("is_enabled")
    val is_enabled: Boolean = false
) : Parcelable {
    /**
     * Reading 0 gives false and any other int gives true, so the 1 written by writeToParcel
     * restores true.
     */
    constructor(parcel: Parcel) : this(parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (is_enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntercomDisabledData> {
        override fun createFromParcel(parcel: Parcel): IntercomDisabledData {
            return IntercomDisabledData(parcel)
        }

        override fun newArray(size: Int): Array<IntercomDisabledData?> {
            return arrayOfNulls(size)
        }
    }

}
