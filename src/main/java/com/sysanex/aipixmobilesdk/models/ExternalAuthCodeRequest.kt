/*
 * Wraps a single code string that Gson serializes under the key "code", and parcels it as that one
 * string.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ExternalAuthCodeRequest(
    @SerializedName("code")
    val code: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ExternalAuthCodeRequest> {
        override fun createFromParcel(parcel: Parcel): ExternalAuthCodeRequest {
            return ExternalAuthCodeRequest(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ExternalAuthCodeRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExternalAuthCodeRequest> = Creator()
    }
}
