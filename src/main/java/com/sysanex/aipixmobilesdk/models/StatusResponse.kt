/*
 * A Gson response with a status string and a message. isSuccess is true only when status equals
 * "ok" ignoring case, so a null or any other status counts as failure.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class StatusResponse : Parcelable {

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("message")
    val message: String? = null

    val isSuccess: Boolean
        get() = OK.equals(status, ignoreCase = true)

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only a single marker int goes into the parcel, and createFromParcel reads that int
        // before returning a new empty instance.
        dest.writeInt(1)
    }

    companion object {
        val OK = "ok"

        @JvmField
        val CREATOR: Parcelable.Creator<StatusResponse> = object : Parcelable.Creator<StatusResponse> {
            override fun createFromParcel(parcel: Parcel): StatusResponse {
                parcel.readInt()
                return StatusResponse()
            }

            override fun newArray(size: Int): Array<StatusResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
