/*
 * Holds three nullable strings mapped by Gson from the keys "sip", "host" and "number", each
 * defaulting to null when built from Kotlin; parcelling writes and reads them in the same fixed
 * order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IntercomAnswer(
    @SerializedName("sip")
    val sip: String? = null,
    @SerializedName("host")
    val host: String? = null,
    @SerializedName("number")
    val number: String? = null
) : Parcelable{
    /**
     * Reads sip, host, then number, the order writeToParcel writes them; nulls pass through
     * without error because every field is nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sip)
        parcel.writeString(host)
        parcel.writeString(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntercomAnswer> {
        override fun createFromParcel(parcel: Parcel): IntercomAnswer {
            return IntercomAnswer(parcel)
        }

        override fun newArray(size: Int): Array<IntercomAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
