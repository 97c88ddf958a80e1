/*
 * Holds one mutable name, keyed "name" for Gson and parcelled as a single string. Because name is
 * a var in a data class, changing it also changes equals and hashCode results.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SimpleName(
    @SerializedName("name")
    var name: String
) : Parcelable {
    private constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(name)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SimpleName> {
        override fun createFromParcel(parcel: Parcel) = SimpleName(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SimpleName>(size)
    }
}
