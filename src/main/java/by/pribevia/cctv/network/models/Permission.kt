/*
 * Carries one permission entry and lets Android pass it between components through a Parcel:
 * writeToParcel flattens the six fields, and the nested Creator, exposed as CREATOR, rebuilds them
 * in the same order.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

data class Permission(

    val description: String,
    val display_name: String,
    val id: Int,
    val name: String,
    val user_type: String,
    val group: String

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // Fields are written in declaration order, with id as an int; createFromParcel reads them
        // back in exactly this order, so reordering either side scrambles values.
        parcel.writeString(description)
        parcel.writeString(display_name)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(user_type)
        parcel.writeString(group)
    }

    class Creator : Parcelable.Creator<Permission> {
        override fun createFromParcel(parcel: Parcel): Permission {

            val description = parcel.readString()
            val display_name = parcel.readString()
            val id = parcel.readInt()
            val name = parcel.readString()
            val user_type = parcel.readString()
            val group = parcel.readString()

            // A string read back as null makes its !! throw, because every field is non-null.
            return Permission(description = description!!
                , display_name = display_name!!, id = id
                , name = name!!, user_type = user_type!!, group = group!!)
        }

        override fun newArray(size: Int): Array<Permission?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permission> = Creator()
    }
}
