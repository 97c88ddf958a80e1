/*
 * Holds a visitor record from JSON and makes it parcelable. code, created_at and intercom may be
 * null, while expired_at, title and will_deleted_at are non-null strings. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and the intercom is nested
 * behind a presence marker.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolVisitor(
    @SerializedName("code") val code: String? = null,
    @SerializedName("created_at") val created_at: String? = null,
    @SerializedName("expired_at") val expired_at: String,
    @SerializedName("id") val id: Int,
    @SerializedName("intercom") val intercom: VideocontrolIntercom? = null,
    @SerializedName("title") val title: String,
    @SerializedName("is_expired") val is_expired: Boolean,
    @SerializedName("will_deleted_at") val will_deleted_at: String
):Parcelable {
    /**
     * Derived on each read by passing created_at to getLocalDateFromUtcToLocal, or an empty string
     * when created_at is null.
     */
    val fromLocal: String get() = created_at?.let { getLocalDateFromUtcToLocal(it) } ?: ""

    /**
     * The three !! reads depend on writeToParcel having written non-null strings for expired_at,
     * title and will_deleted_at. A null in any of those positions raises NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() == 0) null else VideocontrolIntercom.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(created_at)
        parcel.writeString(expired_at)
        parcel.writeInt(id)
        if (intercom == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            intercom.writeToParcel(parcel, flags)
        }
        parcel.writeString(title)
        parcel.writeInt(if (is_expired) 1 else 0)
        parcel.writeString(will_deleted_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolVisitor> {
        override fun createFromParcel(parcel: Parcel): VideocontrolVisitor {
            return VideocontrolVisitor(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolVisitor?> {
            return arrayOfNulls(size)
        }
    }


}
