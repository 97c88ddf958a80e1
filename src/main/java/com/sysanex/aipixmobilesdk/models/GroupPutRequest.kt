/*
 * Pairs a name with a list of integer items, which Gson serializes and which is parceled as the
 * name followed by a length-prefixed run of ints.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupPutRequest(
    @SerializedName("name")
    val name: String,

    @SerializedName("items")
    val items: ArrayList<Int>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // Writing the count first tells Creator how many ints follow. For items [4, 7] the parcel
        // holds 2, 4, 7 after the name, and an empty list writes only 0.
        parcel.writeInt(items.size)
        items.forEach { parcel.writeInt(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GroupPutRequest> {
        override fun createFromParcel(parcel: Parcel): GroupPutRequest {
            return GroupPutRequest(
                parcel.readString()!!,
                ArrayList<Int>().apply { repeat(parcel.readInt()) { add(parcel.readInt()) } }
            )
        }

        override fun newArray(size: Int): Array<GroupPutRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupPutRequest> = Creator()
    }
}
