/*
 * Describes a visitor socket event: an optional VideocontrolVisitor intercom code, optional
 * deleted ids, and id and type strings. Gson parses it under the serialized names, and it moves
 * between components as a Parcelable. The parcel layout is a flagged visitor, then a flagged
 * count-prefixed int list, then the two strings. Reader and writer must agree on every flag, count
 * and string position.
 */
package com.sysanex.aipixmobilesdk.socket.custom

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import java.util.ArrayList

data class VisitorSocketEvent(
        @SerializedName("intercom_code") val intercom_code: VideocontrolVisitor?,
        @SerializedName("deleted_ids") val deleted_ids: ArrayList<Int>?,
        @SerializedName("id") val id: String,
        @SerializedName("type") val type: String
) : Parcelable {
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() == 0) null else VideocontrolVisitor.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else {
                        // The stored count sets both the list capacity and the number of ints
                        // read. A count that does not match the elements written would shift the
                        // id and type reads that follow.
                        val size = parcel.readInt()
                        val list = ArrayList<Int>(size)
                        for (i in 0 until size) {
                                list.add(parcel.readInt())
                        }
                        list
                },
                parcel.readString()!!,
                parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // nullable values are written as a presence flag followed by the value
                if (intercom_code == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        intercom_code.writeToParcel(parcel, flags)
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

        /**
         * The creator is a named companion object, which exposes it to Android as the static
         * CREATOR field that Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<VisitorSocketEvent> {
                override fun createFromParcel(parcel: Parcel): VisitorSocketEvent {
                        return VisitorSocketEvent(parcel)
                }

                override fun newArray(size: Int): Array<VisitorSocketEvent?> {
                        return arrayOfNulls(size)
                }
        }


}
