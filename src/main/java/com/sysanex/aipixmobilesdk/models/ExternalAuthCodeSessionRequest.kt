/*
 * Carries a key and a session_id for JSON through Gson and as a Parcelable. writeToParcel writes
 * key before session_id, and Creator reads them back in that order, so changing the order on only
 * one side would swap the two values.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ExternalAuthCodeSessionRequest(
    @SerializedName("key")
    val key: String,
    @SerializedName("session_id")
    val session_id: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(session_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ExternalAuthCodeSessionRequest> {
        override fun createFromParcel(parcel: Parcel): ExternalAuthCodeSessionRequest {
            return ExternalAuthCodeSessionRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ExternalAuthCodeSessionRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExternalAuthCodeSessionRequest> = Creator()
    }
}
