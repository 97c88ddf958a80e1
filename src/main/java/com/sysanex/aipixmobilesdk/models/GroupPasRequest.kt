/*
 * Holds three password strings that Gson serializes under snake_case keys and that are parceled as
 * three strings in declaration order. Every field defaults to an empty string, so
 * GroupPasRequest() builds a request with all three blank.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupPasRequest(
    @SerializedName("current_password")
    val current_password: String = "",

    @SerializedName("password")
    val password: String = "",

    @SerializedName("password_confirmation")
    val password_confirmation: String = ""


) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(current_password)
        parcel.writeString(password)
        parcel.writeString(password_confirmation)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GroupPasRequest> {
        override fun createFromParcel(parcel: Parcel): GroupPasRequest {
            return GroupPasRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GroupPasRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupPasRequest> = Creator()
    }
}
