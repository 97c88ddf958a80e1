/*
 * Carries one name string under the JSON key "name" and can be passed through a Parcel as that
 * single string.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RenameCameraRequest(
    @SerializedName("name")
    val name: String
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RenameCameraRequest> {
        override fun createFromParcel(parcel: Parcel): RenameCameraRequest {
            return RenameCameraRequest(parcel)
        }

        override fun newArray(size: Int): Array<RenameCameraRequest?> {
            return arrayOfNulls(size)
        }
    }
}
