/*
 * Holds an issue's numeric id and title, and parcels them as an int followed by a string. The
 * private constructor reads them back in that order. The @JvmField CREATOR exposes the static
 * field Android needs to rebuild instances.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

data class CameraIssue(
    var id: Int,
    val title: String
) : Parcelable {
    /**
     * title is read with !! because writeToParcel always writes the non-null title.
     */
    private constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraIssue> = object : Parcelable.Creator<CameraIssue> {
            override fun createFromParcel(source: Parcel): CameraIssue = CameraIssue(source)
            override fun newArray(size: Int): Array<CameraIssue?> = arrayOfNulls(size)
        }
    }
}
