/*
 * Carries an activation code and its expiry in seconds, named for Gson, and writes both to an
 * Android Parcel in a fixed order that the creator reads back.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

public data class ActivationCode(
    @SerializedName("code") public val code: String,
    @SerializedName("expire_in_seconds") public val expire_in_seconds: Int
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeInt(expire_in_seconds)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ActivationCode> {
        /**
         * Reads in the order writeToParcel writes; a null code string throws.
         */
        override fun createFromParcel(parcel: Parcel): ActivationCode {
            return ActivationCode(
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ActivationCode?> {
            return arrayOfNulls(size)
        }
    }
}
