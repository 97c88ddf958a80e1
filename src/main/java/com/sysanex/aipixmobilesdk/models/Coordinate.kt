/*
 * Point with double x and y coordinates. Gson maps it from JSON, and it is carried as a Parcelable
 * that writes x before y.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Coordinate(
    @SerializedName("x")
    val x: Double,
    @SerializedName("y")
    val y: Double
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeDouble(x)
            writeDouble(y)
        }
    }

    companion object CREATOR : Parcelable.Creator<Coordinate> {
        override fun createFromParcel(parcel: Parcel): Coordinate {
            // Kotlin evaluates arguments left to right, so the first readDouble fills x and the
            // second fills y, matching the write order.
            return Coordinate(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Coordinate?> {
            return arrayOfNulls(size)
        }

    }
}
