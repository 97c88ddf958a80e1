/*
 * Carries an account's fields between Android components through a Parcel. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, and CREATOR rebuilds each User
 * through that constructor.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

data class User(
    val id: Int = 0,
    val login: String = "",
    val name: String = "",
    val parent_id: Int? = null,
    val permissions: List<Permission> = emptyList(),
    val has_legals: Boolean = false,
    val created_at: String = "",
    val updated_at: String = "",
    val access_token_id: String? = null,
    val can_update_password: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        arrayListOf<Permission>().also {
            // The size written first drives this countdown loop, so a size of 0 yields an empty
            // list.
            var n = parcel.readInt()
            while (n-- != 0) it.add(Permission.CREATOR.createFromParcel(parcel))
        },
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(login)
        parcel.writeString(name)
        parent_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(permissions.size)
        permissions.forEach { it.writeToParcel(parcel, 0) }
        // Booleans are written as 1 or 0, and reading treats any nonzero int as true.
        parcel.writeInt(if (has_legals) 1 else 0)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeString(access_token_id)
        parcel.writeInt(if (can_update_password) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel) = User(parcel)
        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
