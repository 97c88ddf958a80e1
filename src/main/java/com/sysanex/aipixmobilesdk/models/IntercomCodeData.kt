/*
 * Holds a nullable title and a nullable expired_at, mapped by Gson from "title" and "expired_at";
 * expired_at stays a raw string with no date parsing here.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IntercomCodeData(
    @SerializedName("title")
    val title: String?,
    @SerializedName("expired_at")
    val expired_at: String?
) : Parcelable {
    /**
     * Reads title then expired_at, the order writeToParcel writes them; either may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(expired_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntercomCodeData> {
        override fun createFromParcel(parcel: Parcel): IntercomCodeData {
            return IntercomCodeData(parcel)
        }

        override fun newArray(size: Int): Array<IntercomCodeData?> {
            return arrayOfNulls(size)
        }
    }
}
