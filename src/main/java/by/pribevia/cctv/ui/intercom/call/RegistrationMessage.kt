/*
 * Holds a registration's number, host, name, cSec and uuid, mapped to JSON keys of the same names
 * by Gson. It is also a Parcelable, so it can be passed between Android components. The Parcel
 * constructor reads the fields back in the order writeToParcel writes them.
 */
package by.pribevia.cctv.ui.intercom.call

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RegistrationMessage(
    @SerializedName("number")
    var number: String,
    @SerializedName("host")
    var host: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("cSec")
    var cSec: String,
    @SerializedName("uuid")
    var uuid: String

    ) : Parcelable {
    /**
     * Reads in the same order as writeToParcel. Reordering only one side would silently swap field
     * values, because every field is a String.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeString(host)
        parcel.writeString(name)
        parcel.writeString(cSec)
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RegistrationMessage> {
        override fun createFromParcel(parcel: Parcel): RegistrationMessage {
            return RegistrationMessage(parcel)
        }

        override fun newArray(size: Int): Array<RegistrationMessage?> {
            return arrayOfNulls(size)
        }
    }
}
