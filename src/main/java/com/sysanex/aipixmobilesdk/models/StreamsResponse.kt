/*
 * A Gson response carrying stream URLs and a move_to value. It is parcelled as three strings in
 * declaration order, and CREATOR reads them back in the same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StreamsResponse(
    @SerializedName("fallback_url")
    val fallback_url: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("move_to")
    val move_to: String? = null
) : Parcelable {

    fun getMoveTo(): String? {
        // Returns null when move_to is null; otherwise it returns the value converted by
        // getLocalDateFromUtcToLocal. The parcel keeps the unconverted move_to.
        return move_to?.let { getLocalDateFromUtcToLocal(it) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fallback_url)
        parcel.writeString(url)
        parcel.writeString(move_to)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsResponse> {
        override fun createFromParcel(parcel: Parcel): StreamsResponse {
            // The reads match the write order: fallback_url, url, then move_to.
            return StreamsResponse(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<StreamsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
