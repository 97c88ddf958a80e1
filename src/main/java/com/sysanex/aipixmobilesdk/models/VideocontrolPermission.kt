/*
 * Holds one permission record that Gson fills from the JSON keys named in @SerializedName and that
 * Android can pass between components as a Parcelable. writeToParcel and the Parcel constructor,
 * reached through CREATOR, handle the six fields in one shared order, so both must change
 * together.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolPermission(
    @SerializedName("description")
    val description: String,
    @SerializedName("display_name")
    val display_name: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("user_type")
    val user_type: String,
    @SerializedName("group")
    val group: String,
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes, with id as an int between the second and third
     * strings; each string is asserted non-null, so a null at that position throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(display_name)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(user_type)
        parcel.writeString(group)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolPermission> {
        override fun createFromParcel(parcel: Parcel): VideocontrolPermission {
            return VideocontrolPermission(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolPermission?> {
            return arrayOfNulls(size)
        }
    }
}
