/*
 * Describes a visit-history socket event: an optional VideocontrolVisitHistory call, an optional
 * list of deleted ids, and id and type strings. Gson parses it, and it is passed between
 * components as a Parcelable. writeToParcel emits a flagged call, then a flagged, length-counted
 * id list, then id and type, and the Parcel constructor must consume exactly that sequence.
 */
package com.sysanex.aipixmobilesdk.socket.custom

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitHistory
import java.util.ArrayList

data class VisitHistorySocketEvent(
    @SerializedName("intercom_call") val intercom_call: VideocontrolVisitHistory?,
    @SerializedName("deleted_ids") val deleted_ids: ArrayList<Int>?,
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else VideocontrolVisitHistory.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else {
            // The list is stored as a count followed by that many ints. For example, [4, 9] is
            // written as 1, 2, 4, 9. An empty list writes 1, 0 and reads back as an empty list,
            // while a null list writes only 0 and reads back as null.
            val size = parcel.readInt()
            val list = ArrayList<Int>(size)
            for (i in 0 until size) {
                list.add(parcel.readInt())
            }
            list
        },
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // nullable values are written as a presence flag followed by the value
        if (intercom_call == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            intercom_call.writeToParcel(parcel, flags)
        }
        if (deleted_ids == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(deleted_ids.size)
            for (number in deleted_ids) {
                parcel.writeInt(number)
            }
        }
        parcel.writeString(id)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitHistorySocketEvent> {
        override fun createFromParcel(parcel: Parcel): VisitHistorySocketEvent {
            return VisitHistorySocketEvent(parcel)
        }

        override fun newArray(size: Int): Array<VisitHistorySocketEvent?> {
            return arrayOfNulls(size)
        }
    }
}
