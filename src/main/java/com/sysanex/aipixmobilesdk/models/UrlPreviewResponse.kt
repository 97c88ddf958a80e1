/*
 * Gson model for a preview string, an optional status and an optional camera id, which can also be
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor handle
 * the fields in one fixed order, so the two must always change together.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UrlPreviewResponse(
    @SerializedName("preview")
    val preview: String = "",

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("camera_id")
    val camera_id: Int? = null

): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        // presence flag precedes the optional camera id
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(preview)
        parcel.writeString(status)
        // A null id is written as a single 0; an id of 7 is written as 1 then 7, matching the
        // constructor's two reads.
        if (camera_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(camera_id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UrlPreviewResponse> {
        override fun createFromParcel(parcel: Parcel): UrlPreviewResponse {
            return UrlPreviewResponse(parcel)
        }

        override fun newArray(size: Int): Array<UrlPreviewResponse?> {
            return arrayOfNulls(size)
        }
    }
}
