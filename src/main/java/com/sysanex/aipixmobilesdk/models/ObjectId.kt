/*
 * Wraps one integer id, keyed "id" for Gson and parcelled as a single int that the private
 * constructor reads back when CREATOR is asked for an instance.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ObjectId(
    @SerializedName("id")
    val id: Int
) : Parcelable {
    private constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(id)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ObjectId> {
        override fun createFromParcel(parcel: Parcel) = ObjectId(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ObjectId>(size)
    }
}
