/*
 * Describes one session as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: id, online, last, user_agent, client, ip, is_current.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

data class Session(
    val id: String,
    val online: Boolean,
    val last: Int?,
    val user_agent: String?,
    val client: String?,
    val ip: String?,
    val is_current: Boolean = false
): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(if (online) 1 else 0)
        // A nullable Int has no parcel null form, so a 1/0 marker comes before the value.
        if (last != null) {
            parcel.writeInt(1)
            parcel.writeInt(last)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(user_agent)
        parcel.writeString(client)
        parcel.writeString(ip)
        parcel.writeInt(if (is_current) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Session> {
        override fun createFromParcel(parcel: Parcel): Session {
            return Session(parcel)
        }

        override fun newArray(size: Int): Array<Session?> {
            return arrayOfNulls(size)
        }
    }
}
