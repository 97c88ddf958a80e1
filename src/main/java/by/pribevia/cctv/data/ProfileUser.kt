/*
 * Stores a profile's id, name, api_url, socket_url and app_key, and implements Parcelable by hand.
 * writeToParcel writes the five fields in a fixed order, and createFromParcel reads them back in
 * that same order, so adding or moving a field means changing both together.
 */
package by.pribevia.cctv.data

import android.os.Parcel
import android.os.Parcelable

data class ProfileUser(
    var id: Int = 0,
    var name: String = "",
    var api_url: String = "",
    var socket_url: String = "",
    var app_key: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(api_url)
        parcel.writeString(socket_url)
        parcel.writeString(app_key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileUser> {
        /**
         * Each !! throws if the parcel gives back a null string.
         */
        override fun createFromParcel(parcel: Parcel): ProfileUser {
            return ProfileUser(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProfileUser?> {
            return arrayOfNulls(size)
        }
    }
}
