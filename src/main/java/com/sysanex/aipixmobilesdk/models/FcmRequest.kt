/*
 * Wraps one token string that Gson serializes under "fcm_token" and that is parceled as a single
 * string for Creator to read back.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FcmRequest(
    @SerializedName("fcm_token")
    val fcm_token: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fcm_token)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FcmRequest> {
        override fun createFromParcel(parcel: Parcel): FcmRequest {
            return FcmRequest(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FcmRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FcmRequest> = Creator()
    }
}
