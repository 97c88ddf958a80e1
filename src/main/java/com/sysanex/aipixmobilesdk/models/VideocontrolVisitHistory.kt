/*
 * Holds one visit record from JSON, where every field except id is optional. It is parcelled field
 * by field, and the Parcel constructor, reached through CREATOR, reads the fields back in the same
 * order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolVisitHistory(
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: String? = null,
    @SerializedName("created_at")  val created_at: String? = null,
    @SerializedName("intercom")  val intercom: VideocontrolIntercom? = null,
    @SerializedName("started_at")  val started_at: String? = null,
    @SerializedName("ended_at")  val ended_at: String? = null
): Parcelable {
    /**
     * Computed on each access by passing created_at to getLocalDateFromUtcToLocal, and empty when
     * created_at is null. It has no backing field, so it is neither parcelled nor mapped from
     * JSON.
     */
    val fromLocal: String get() = created_at?.let { getLocalDateFromUtcToLocal(it) } ?: ""

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else VideocontrolIntercom.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(status)
        parcel.writeString(created_at)
        // The intercom is nested in the same parcel after a 0/1 marker that the Parcel constructor
        // checks before it calls VideocontrolIntercom.createFromParcel. Without the marker, a null
        // intercom could not be told apart from the fields that follow it.
        if (intercom == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            intercom.writeToParcel(parcel, flags)
        }
        parcel.writeString(started_at)
        parcel.writeString(ended_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolVisitHistory> {
        override fun createFromParcel(parcel: Parcel): VideocontrolVisitHistory {
            return VideocontrolVisitHistory(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolVisitHistory?> {
            return arrayOfNulls(size)
        }
    }


}
