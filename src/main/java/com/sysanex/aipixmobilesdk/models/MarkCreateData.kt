/*
 * Carries from, title and an optional to, mapped to JSON keys by Gson, and parcels them as three
 * strings. The private constructor must read them in the same order writeToParcel writes them, or
 * the fields swap.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MarkCreateData(
    @SerializedName("from")
    val from: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("to")
    val to: String? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeString(title)
        parcel.writeString(to)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MarkCreateData> {
        override fun createFromParcel(parcel: Parcel): MarkCreateData {
            return MarkCreateData(parcel)
        }

        override fun newArray(size: Int): Array<MarkCreateData?> {
            return arrayOfNulls(size)
        }
    }
}
