/*
 * Holds a socket update message made of a nullable type string and an optional DataX payload. Gson
 * fills it using the serialized names, and it travels between Android components as a Parcelable.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them, so the two
 * must change together.
 */
package com.sysanex.aipixmobilesdk.socket.custom

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UpdateEvent(
        @SerializedName("type") val type: String? = null,
        @SerializedName("info") val info: DataX? = null
) : Parcelable {

        /**
         * Reads the type first, then a presence flag. A flag of 0 gives a null info; any other
         * value passes the rest of the parcel to DataX's creator.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                if (parcel.readInt() == 0) null else DataX.CREATOR.createFromParcel(parcel)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(type)
                // presence flag, then the object itself
                if (info == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        info.writeToParcel(parcel, flags)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<UpdateEvent> {
                override fun createFromParcel(parcel: Parcel): UpdateEvent {
                        return UpdateEvent(parcel)
                }

                override fun newArray(size: Int): Array<UpdateEvent?> {
                        return arrayOfNulls(size)
                }
        }

}
