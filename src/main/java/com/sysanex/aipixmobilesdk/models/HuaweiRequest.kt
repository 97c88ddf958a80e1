/*
 * Holds a push token that Gson serializes under "huawei_token" and that is parcelled as one
 * string, read back by the Parcel constructor that CREATOR calls.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class HuaweiRequest(
    @SerializedName("huawei_token")
    val huawei_token: String
) : Parcelable {
    /**
     * The !! throws a NullPointerException when the parcel holds a null string, because
     * huawei_token is non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(huawei_token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HuaweiRequest> {
        override fun createFromParcel(parcel: Parcel): HuaweiRequest {
            return HuaweiRequest(parcel)
        }

        override fun newArray(size: Int): Array<HuaweiRequest?> {
            return arrayOfNulls(size)
        }
    }

}
