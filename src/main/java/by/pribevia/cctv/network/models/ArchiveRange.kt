/*
 * Holds an archive range as two Ints, duration and from, and can be passed as either a Parcelable
 * or a Serializable. writeToParcel writes duration first and from second, and createFromParcel
 * reads them back in that order, so the two must change together.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class ArchiveRange(val duration: Int,
                        val from: Int) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(duration)
        parcel.writeInt(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArchiveRange> {
        override fun createFromParcel(parcel: Parcel): ArchiveRange? {
            // Kotlin evaluates arguments left to right, so the first readInt fills duration.
            return ArchiveRange(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<ArchiveRange?> {
            return arrayOfNulls(size)
        }
    }
}
