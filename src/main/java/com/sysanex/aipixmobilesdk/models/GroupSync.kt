/*
 * Carries one type string, mapped by Gson from the JSON key "type" and sent through a Parcel as a
 * single string; CREATOR rebuilds it through the Parcel constructor.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GroupSync(
    @SerializedName("type")
    val type: String = ""
) : Parcelable {
    /**
     * A null string in the parcel makes the !! throw a NullPointerException.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupSync> {
        override fun createFromParcel(parcel: Parcel): GroupSync {
            return GroupSync(parcel)
        }

        override fun newArray(size: Int): Array<GroupSync?> {
            return arrayOfNulls(size)
        }
    }

}
