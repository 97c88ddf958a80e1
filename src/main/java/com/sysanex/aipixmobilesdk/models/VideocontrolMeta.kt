/*
 * Gson fills this paging block. The hand-written Parcelable code keeps its seven fields in
 * declaration order: six ints, with path as a string.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Paging data of a paged list.
 */
data class VideocontrolMeta(
    @SerializedName("current_page") val current_page: Int = 0,
    @SerializedName("from") val from: Int = 0,
    @SerializedName("last_page") val last_page: Int = 0,
    @SerializedName("path") val path: String? = null,
    @SerializedName("per_page") val per_page: Int = 0,
    @SerializedName("to") val to: Int = 0,
    @SerializedName("total") val total: Int = 0
) : Parcelable {

    /**
     * Must match writeToParcel field for field. A swap among the ints would raise no error at run
     * time and would just mix up values such as page and total.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(current_page)
        parcel.writeInt(from)
        parcel.writeInt(last_page)
        parcel.writeString(path)
        parcel.writeInt(per_page)
        parcel.writeInt(to)
        parcel.writeInt(total)
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<VideocontrolMeta> {
        override fun createFromParcel(parcel: Parcel): VideocontrolMeta {
            return VideocontrolMeta(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolMeta?> {
            return arrayOfNulls(size)
        }
    }
}
