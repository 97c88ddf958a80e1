/*
 * Holds two coordinate lists, figure and line, plus the integer reaction_after_value, named for
 * JSON by Gson and flattened into a Parcel. writeToParcel emits figure, then line, then the
 * integer, and the private constructor reads them back in that order, so reordering either side
 * shifts every later read.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MetaCameraVideocontrol(
    @SerializedName("figure")
    val figure: List<Coordinate>,
    @SerializedName("line")
    val line: List<Coordinate>,
    @SerializedName("reaction_after_value")
    val reaction_after_value: Int
) : Parcelable {
    // Each list is stored as its size followed by the coordinates themselves
    private constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { Coordinate.CREATOR.createFromParcel(parcel) },
        List(parcel.readInt()) { Coordinate.CREATOR.createFromParcel(parcel) },
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With two figure points and one line point, the parcel holds: 2, point, point, 1, point,
        // then reaction_after_value.
        parcel.writeInt(figure.size)
        for (coordinate in figure) {
            // Each coordinate is written bare, without a class name, which is why the constructor
            // rebuilds it through Coordinate.CREATOR.
            coordinate.writeToParcel(parcel, flags)
        }
        parcel.writeInt(line.size)
        for (coordinate in line) {
            coordinate.writeToParcel(parcel, flags)
        }
        parcel.writeInt(reaction_after_value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MetaCameraVideocontrol> {
        override fun createFromParcel(parcel: Parcel): MetaCameraVideocontrol {
            return MetaCameraVideocontrol(parcel)
        }

        override fun newArray(size: Int): Array<MetaCameraVideocontrol?> {
            return arrayOfNulls(size)
        }
    }
}
