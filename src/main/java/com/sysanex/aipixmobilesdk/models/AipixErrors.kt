/*
 * Holds a Gson-mapped error message with a map from keys to lists of messages, and flattens both
 * into a Parcel: the map size first, then each key followed by its list, then the message, which
 * the creator reads back in that order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

public data class AipixErrors(
    @SerializedName("errors") val errors: Map<String, List<String>> = HashMap(),
    @SerializedName("message") val message: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first so the reader knows how many key and list pairs follow; an empty
        // map writes just 0.
        dest.writeInt(errors.size)
        for (error in errors) {
            dest.writeString(error.key)
            dest.writeStringList(error.value)
        }
        dest.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<AipixErrors> {
        // Keys and values are stored as read from the parcel, nulls included.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): AipixErrors {
            val size = parcel.readInt()
            val map = LinkedHashMap<String?, List<String>?>(size)
            repeat(size) {
                map[parcel.readString()] = parcel.createStringArrayList()
            }
            return AipixErrors(
                errors = map as Map<String, List<String>>,
                message = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AipixErrors?> {
            return arrayOfNulls(size)
        }
    }
}
