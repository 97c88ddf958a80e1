/*
 * Camera issue with an id and a title. Gson maps it from the JSON keys, and it is passed as a
 * Parcelable whose writer and CREATOR use the same field order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CameraIssue(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title")
    val title: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(title)
        }
    }

    companion object CREATOR : Parcelable.Creator<CameraIssue> {
        override fun createFromParcel(parcel: Parcel): CameraIssue {
            // A null title read back becomes an empty string.
            return CameraIssue(parcel.readInt(), parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<CameraIssue?> {
            return arrayOfNulls(size)
        }

    }
}
