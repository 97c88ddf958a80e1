/*
 * Holds the websocket URL string, which is read from JSON key ws_url and passed between components
 * as a Parcelable.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SocketUrl(
    @SerializedName("ws_url") val ws_url: String
): Parcelable {

    /**
     * ws_url is non-null, so a missing string in the parcel throws here rather than creating a
     * null field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ws_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SocketUrl> {
        override fun createFromParcel(parcel: Parcel): SocketUrl {
            return SocketUrl(parcel)
        }

        override fun newArray(size: Int): Array<SocketUrl?> {
            return arrayOfNulls(size)
        }
    }
}
