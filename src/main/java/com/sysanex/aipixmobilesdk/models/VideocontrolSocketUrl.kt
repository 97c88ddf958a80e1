/*
 * Holds websocket connection settings parsed by Gson and parcelled for Android. writeToParcel
 * emits the six values in declaration order, port as an int and the rest as strings, and the
 * Parcel constructor used by CREATOR reads them in that same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolSocketUrl(
    @SerializedName("ws_url")
    val ws_url: String,
    @SerializedName("app_key")
    val app_key: String,
    @SerializedName("port")
    val port: Int,
    @SerializedName("host")
    val host: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("is_encrypted")
    val is_encrypted: String,
) : Parcelable {
    /**
     * Each readString result is asserted non-null, so a parcel with a null string in any of these
     * positions throws instead of building an object.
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
        parcel.writeString(ws_url)
        parcel.writeString(app_key)
        parcel.writeInt(port)
        parcel.writeString(host)
        parcel.writeString(path)
        parcel.writeString(is_encrypted)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolSocketUrl> {
        override fun createFromParcel(parcel: Parcel): VideocontrolSocketUrl {
            return VideocontrolSocketUrl(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolSocketUrl?> {
            return arrayOfNulls(size)
        }
    }
}
