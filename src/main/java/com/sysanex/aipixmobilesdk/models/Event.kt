/*
 * Event whose fields are all nullable. Gson maps it from JSON, and it is carried as a Parcelable.
 * Strings are written directly, while the nullable id uses a presence flag, so the reader must
 * consume fields in exactly the write order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("analytic_type")
    val analytic_type: String? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("type_pretty")
    val type_pretty: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(analytic_type)
            writeString(color)
            writeString(description)
            // presence flag, then the value when present
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }
            writeString(name)
            writeString(type_pretty)
        }
    }

    companion object CREATOR : Parcelable.Creator<Event> {
        override fun createFromParcel(parcel: Parcel): Event {
            // Argument expressions run left to right, which keeps the reads in the same order as
            // the writes.
            return Event(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }

    }
}
