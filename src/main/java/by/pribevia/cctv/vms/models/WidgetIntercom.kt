/*
 * Intercom model returned by the intercom shows endpoint, parcelled so it can travel between
 * Android components. writeToParcel puts a presence flag before each nullable Int or Boolean and
 * writes strings directly. The secondary constructor and createFromParcel both decode that same
 * layout, so all three must change together if a field is added or reordered.
 */
package by.pribevia.cctv.vms.models

import android.os.Parcel
import android.os.Parcelable

data class WidgetIntercom(
    val id: Int?,
    val title: String?,
    val address: String?,
    val is_online: Boolean?,
    val is_open_door_app: Boolean?,
    val user_status: String?
) : Parcelable {
    /**
     * Decodes the layout writeToParcel writes: id flag and value, two strings, two flagged
     * Booleans, then user_status.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // For example, id 7 is written as 1,7 and a null id as a lone 0.
            if (id != null) {
                writeInt(1)
                writeInt(id)
            } else {
                writeInt(0)
            }
            writeString(title)
            writeString(address)
            if (is_online != null) {
                writeInt(1)
                writeInt(if (is_online) 1 else 0)
            } else {
                writeInt(0)
            }
            // Every flagged Boolean takes one int when null and two when set, for example true
            // becomes 1,1.
            if (is_open_door_app != null) {
                writeInt(1)
                writeInt(if (is_open_door_app) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(user_status)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WidgetIntercom> {
        /**
         * Kotlin evaluates named arguments in the order they are written here, so this order, not
         * the constructor's parameter order, decides the read sequence, and it matches
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): WidgetIntercom {
            with(parcel) {
                return WidgetIntercom(
                    id = if (readInt() != 0) readInt() else null,
                    title = readString(),
                    address = readString(),
                    is_online = if (readInt() != 0) readInt() != 0 else null,
                    is_open_door_app = if (readInt() != 0) readInt() != 0 else null,
                    user_status = readString()
                )
            }
        }

        /**
         * Gives Android a typed array of the requested size with every slot null, ready for it to
         * fill.
         */
        override fun newArray(size: Int): Array<WidgetIntercom?> =
            arrayOfNulls<WidgetIntercom>(size)
    }
}
