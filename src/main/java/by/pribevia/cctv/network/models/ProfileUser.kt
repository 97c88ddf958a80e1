/*
 * Holds a profile's id, name and API and socket URLs, each defaulting to zero or empty, and makes
 * it Parcelable through a hand-written Creator.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

data class ProfileUser(
    var id: Int = 0,
    var name: String = "",
    var api_url: String = "",
    var socket_url: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order id, name, api_url, socket_url must match the reads in createFromParcel.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(api_url)
        parcel.writeString(socket_url)
    }

    class Creator : Parcelable.Creator<ProfileUser> {
        override fun createFromParcel(parcel: Parcel): ProfileUser {

            val id = parcel.readInt()
            val name = parcel.readString()
            val api = parcel.readString()
            val socket = parcel.readString()

            // A null string read back makes its !! throw, since every field is non-null.
            return ProfileUser(id = id, name = name!!
                , api_url = api!!, socket_url = socket!!)
        }

        override fun newArray(size: Int): Array<ProfileUser?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileUser> = Creator()
    }
}
