/*
 * Holds one uuid string, kept private, that Gson writes under the key "uuid" and that can cross
 * Android components as a Parcel holding only that string.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LogoutRequest(
    @SerializedName("uuid")
    private val uuid: String
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LogoutRequest> {
        override fun createFromParcel(parcel: Parcel): LogoutRequest {
            return LogoutRequest(parcel)
        }

        override fun newArray(size: Int): Array<LogoutRequest?> {
            return arrayOfNulls(size)
        }
    }
}
