/*
 * Holds one camera stream's settings, which Gson fills from the JSON keys in the annotations, and
 * lets them pass between Android components through a Parcel. writeToParcel writes the fields in
 * declaration order, and Creator.createFromParcel reads them back in exactly that order, so the
 * two must change together. Each nullable number or boolean gets a 0/1 presence flag before it,
 * while strings rely on writeString to record null.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Camera stream parameters
 */
data class VideocontrolStream(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("camera_id")
    val camera_id: Int? = null,

    @SerializedName("is_preview_from_server")
    val is_preview_from_server: Boolean? = null,

    @SerializedName("is_archive_from_server")
    val is_archive_from_server: Boolean? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("has_sound")
    val has_sound: Boolean? = null,

    ):Parcelable{
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Each nullable Int or Boolean is written as a flag (0 for null, 1 for present) followed by
     * the value, with booleans stored as 1 or 0; for example, camera_id = 7 writes 1 then 7, and
     * null writes only 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            if (id == null) writeInt(0) else {
                writeInt(1)
                writeInt(id)
            }
            writeString(type)
            if (camera_id == null) writeInt(0) else {
                writeInt(1)
                writeInt(camera_id)
            }
            if (is_preview_from_server == null) writeInt(0) else {
                writeInt(1)
                writeInt(if (is_preview_from_server) 1 else 0)
            }
            if (is_archive_from_server == null) writeInt(0) else {
                writeInt(1)
                writeInt(if (is_archive_from_server) 1 else 0)
            }
            writeString(status)
            if (has_sound == null) writeInt(0) else {
                writeInt(1)
                writeInt(if (has_sound) 1 else 0)
            }
        }
    }

    class Creator : Parcelable.Creator<VideocontrolStream> {
        override fun createFromParcel(parcel: Parcel): VideocontrolStream {
            // Kotlin evaluates arguments left to right, so each flag read is followed by its value
            // read only when the flag is non-zero; a stored 1 comes back as true through readInt()
            // != 0.
            return VideocontrolStream(if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(), if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(), if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VideocontrolStream?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideocontrolStream> = Creator()
    }
}
