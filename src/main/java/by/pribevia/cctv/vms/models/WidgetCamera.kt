/*
 * Camera model returned by the shows endpoint that can be passed between Android components as a
 * Parcelable. Each nullable Int or Boolean is written as a presence flag followed by its value,
 * and each string is written directly, so reading must follow exactly the same order.
 */
package by.pribevia.cctv.vms.models

import android.os.Parcel
import android.os.Parcelable

data class WidgetCamera (
    val id           : Int?,
    val name         : String?,
    val status       : String?,
    val user_status  : String?,
    val is_favorite  : Boolean?,
    var preview      : String?
    ): Parcelable{

    /**
     * Reads fields in writeToParcel's order: a flag of 0 means null with no value after it, while
     * 1 means the next int is the value.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, id 5 writes 1 then 5, but a null id writes only 0.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        parcel.writeString(status)
        parcel.writeString(user_status)
        if (is_favorite == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean is stored as an int: true becomes flags 1,1, false becomes 1,0, and null
            // becomes a single 0.
            parcel.writeInt(if (is_favorite) 1 else 0)
        }
        parcel.writeString(preview)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WidgetCamera> {
        override fun createFromParcel(parcel: Parcel) = WidgetCamera(parcel)

        override fun newArray(size: Int) = arrayOfNulls<WidgetCamera>(size)
    }
}
