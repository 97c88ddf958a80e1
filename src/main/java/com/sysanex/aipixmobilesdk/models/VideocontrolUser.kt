/*
 * Holds a user record that Gson fills from the JSON keys named in the SerializedName annotations,
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Any field that is added, removed or reordered must be changed in both places
 * together.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolUser(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("login") val login: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("parent_id") val parent_id: Int? = null,
    @SerializedName("permissions") val permissions: List<VideocontrolPermission> = emptyList(),
    @SerializedName("has_legals") val has_legals: Boolean = false,
    @SerializedName("created_at") val created_at: String = "",
    @SerializedName("updated_at") val updated_at: String = "",
    @SerializedName("access_token_id") val access_token_id: String? = null,
    @SerializedName("can_update_password") val can_update_password: Boolean = false
) : Parcelable {
    /**
     * Each read takes the next value in the parcel, so the argument order here must match the
     * write order exactly. The !! reads throw NullPointerException if a null string arrives.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        ArrayList<VideocontrolPermission>().apply {
            // The count written before the list says how many permissions follow. A count of 2
            // reads two VideocontrolPermission entries back to back, and 0 gives an empty list.
            repeat(parcel.readInt()) {
                add(VideocontrolPermission.createFromParcel(parcel))
            }
        },
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(login)
        parcel.writeString(name)
        // Presence flag, followed by the value only when it is set
        if (parent_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(parent_id)
        }
        parcel.writeInt(permissions.size)
        permissions.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(if (has_legals) 1 else 0)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeString(access_token_id)
        parcel.writeInt(if (can_update_password) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideocontrolUser> {
        override fun createFromParcel(parcel: Parcel): VideocontrolUser {
            return VideocontrolUser(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolUser?> {
            return arrayOfNulls(size)
        }
    }
}
