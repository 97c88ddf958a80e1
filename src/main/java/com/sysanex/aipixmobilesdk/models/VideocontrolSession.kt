/*
 * Describes one session as returned by the server, with Gson field names and Parcelable support so
 * it can travel in Bundles or Intents. The Parcel constructor, invoked from
 * CREATOR.createFromParcel, reads the seven fields in the exact order writeToParcel writes them.
 * Booleans travel as ints of 1 or 0, and nullable strings go through writeString directly.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolSession(
    @SerializedName("id")
    val id: String,
    @SerializedName("online")
    val online: Boolean,
    @SerializedName("last")
    val last: Int?,
    @SerializedName("user_agent")
    val user_agent: String?,
    @SerializedName("client")
    val client: String?,
    @SerializedName("ip")
    val ip: String?,
    @SerializedName("is_current")
    val is_current: Boolean = false,

    ) : Parcelable {
    // "last" is stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(if (online) 1 else 0)
        // Example: last = 42 writes 1 then 42, while last = null writes only 0, so the next read
        // lands on user_agent.
        parcel.writeInt(if (last == null) 0 else 1)
        if (last != null) parcel.writeInt(last)
        parcel.writeString(user_agent)
        parcel.writeString(client)
        parcel.writeString(ip)
        parcel.writeInt(if (is_current) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolSession> {
        override fun createFromParcel(parcel: Parcel): VideocontrolSession {
            return VideocontrolSession(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolSession?> {
            return arrayOfNulls(size)
        }
    }
}
