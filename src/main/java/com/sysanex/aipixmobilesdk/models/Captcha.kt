/*
 * Captcha with an image string, a key and an integer ttl. Gson maps it from JSON, and it is
 * carried as a Parcelable in the field order img, key, ttl.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Captcha(
    @SerializedName("img")
    val img: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("ttl")
    val ttl: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(img)
            writeString(key)
            writeInt(ttl)
        }
    }

    companion object CREATOR : Parcelable.Creator<Captcha> {
        override fun createFromParcel(parcel: Parcel): Captcha {
            // Null strings come back as empty strings, so a round trip never yields a null img or
            // key.
            return Captcha(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt())
        }

        override fun newArray(size: Int): Array<Captcha?> {
            return arrayOfNulls(size)
        }

    }
}
