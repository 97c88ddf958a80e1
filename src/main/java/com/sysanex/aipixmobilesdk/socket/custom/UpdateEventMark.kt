/*
 * Carries a socket update that pairs a nullable type string with an optional VideocontrolEvent
 * mark. Gson parses it, and it is sent between Android components as a Parcelable, with type
 * written and read before mark.
 */
package com.sysanex.aipixmobilesdk.socket.custom

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

data class UpdateEventMark(
        @SerializedName("type") val type: String? = null,
        @SerializedName("mark") val mark: VideocontrolEvent? = null
) : Parcelable {
        /**
         * Reads the mark back with this class's class loader. A null mark written by
         * writeParcelable comes back as null, so no separate presence flag is needed here.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readParcelable(UpdateEventMark::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(type)
                parcel.writeParcelable(mark, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<UpdateEventMark> {
                override fun createFromParcel(parcel: Parcel): UpdateEventMark {
                        return UpdateEventMark(parcel)
                }

                override fun newArray(size: Int): Array<UpdateEventMark?> {
                        return arrayOfNulls(size)
                }
        }
}
