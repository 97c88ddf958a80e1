/*
 * Holds two optional capability flags and moves them through Android Parcels. Each nullable
 * Boolean is written as a presence int, then a 0/1 value only when present.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Services(
    val motion_detect: Boolean? = null,
    val ptz: Boolean? = null
): Parcelable, Serializable {
    /**
     * Reads in the same field order as writeToParcel. For example, the ints 1,1,0 give
     * motion_detect = true and ptz = null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // When the flag is null, the elvis branch writes a single 0, so the reader skips the
            // value int.
            motion_detect?.let { writeInt(1); writeInt(if (it) 1 else 0) } ?: writeInt(0)
            ptz?.let { writeInt(1); writeInt(if (it) 1 else 0) } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Services> {
        override fun createFromParcel(parcel: Parcel): Services {
            return Services(parcel)
        }

        override fun newArray(size: Int): Array<Services?> {
            return arrayOfNulls(size)
        }
    }
}
