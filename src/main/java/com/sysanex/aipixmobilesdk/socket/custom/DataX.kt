/*
 * Carries two integer lists, attached and detached, across Android parcels; writeToParcel writes
 * both as int arrays, and the Parcel constructor reads them back through CREATOR.
 */
package com.sysanex.aipixmobilesdk.socket.custom

import android.os.Parcel
import android.os.Parcelable

/**
 * Must be Parcelable because UpdateEvent, itself Parcelable, carries it.
 */
data class DataX(
        val attached: List<Int>,
        val detached: List<Int>
) : Parcelable {
        /**
         * The reads must follow the order writeToParcel uses, attached first, or the two lists
         * come back swapped.
         */
        constructor(parcel: Parcel) : this(
                parcel.createIntArray()!!.toList(),
                parcel.createIntArray()!!.toList()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeIntArray(attached.toIntArray())
                parcel.writeIntArray(detached.toIntArray())
        }

        /**
         * Zero means the contents hold no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android finds this creator through the name CREATOR when it rebuilds a DataX.
         */
        companion object CREATOR : Parcelable.Creator<DataX> {
                override fun createFromParcel(parcel: Parcel): DataX {
                        return DataX(parcel)
                }

                override fun newArray(size: Int): Array<DataX?> {
                        return arrayOfNulls(size)
                }
        }
}
