/*
 * Holds one analytic file record as nine read-only fields and lets it travel through an Android
 * Parcel. writeToParcel writes the fields in declaration order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

data class AnalyticFile(
    val body: String,
    val created_at: String,
    val id: Int,
    val name: String,
    val type: String,
    val type_pretty: String,
    val updated_at: String,
    val url: String,
    val uuid: String
): Parcelable {
    /**
     * Each read must match the order used in writeToParcel, because Parcel values carry no names.
     * A null string read here throws a NullPointerException at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(body)
        parcel.writeString(created_at)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(type_pretty)
        parcel.writeString(updated_at)
        parcel.writeString(url)
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnalyticFile> {
        override fun createFromParcel(parcel: Parcel): AnalyticFile {
            return AnalyticFile(parcel)
        }

        override fun newArray(size: Int): Array<AnalyticFile?> {
            return arrayOfNulls(size)
        }
    }
}
