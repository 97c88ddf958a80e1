/*
 * Describes one camera stream with every field optional, and lets it travel between Android
 * components as a Parcelable or through Java serialization. writeToParcel puts the fields into the
 * parcel in a fixed order. The nested Creator reads them back in that same order, so any change to
 * the field list must be made on both sides. CREATOR is the static entry point Android uses to
 * rebuild instances.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Stream (
    val id: Int? = null,
    val type: String? = null,
    val camera_id: Int? = null,
    val is_preview_from_server: Boolean? = null,
    val is_archive_from_server: Boolean? = null,
    val status: String? = null,
    val has_sound: Boolean? = null
) : Parcelable, Serializable {
    override fun describeContents() = 0
    /**
     * Example: id=5 and camera_id=null write 1, 5, then the type string, then a lone 0 for
     * camera_id, so the reader sees the 0 and reads no value for it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
        if (id != null) {
            writeInt(1)
            writeInt(id!!)
        } else {
            writeInt(0)
        }
        // Strings carry no flag because writeString and readString handle null themselves.
        writeString(type)
        if (camera_id != null) {
            writeInt(1)
            writeInt(camera_id!!)
        } else {
            writeInt(0)
        }
        if (is_preview_from_server != null) {
            writeInt(1)
            // Booleans are stored as 1 for true and 0 for false, and the Creator decodes them with
            // readInt() != 0.
            writeInt(if (is_preview_from_server!!) 1 else 0)
        } else {
            writeInt(0)
        }
        if (is_archive_from_server != null) {
            writeInt(1)
            writeInt(if (is_archive_from_server!!) 1 else 0)
        } else {
            writeInt(0)
        }
        writeString(status)
        if (has_sound != null) {
            writeInt(1)
            writeInt(if (has_sound!!) 1 else 0)
        } else {
            writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Stream> {
        override fun createFromParcel(parcel: Parcel): Stream = with(parcel) {
            Stream(
                if (readInt() != 0) readInt() else null,
                readString(),
                if (readInt() != 0) readInt() else null,
                if (readInt() != 0) readInt() != 0 else null,
                if (readInt() != 0) readInt() != 0 else null,
                readString(),
                if (readInt() != 0) readInt() != 0 else null
            )
        }
        override fun newArray(size: Int): Array<Stream?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Stream> = Creator()
    }
}
