/*
 * Holds a visitor-add result that Gson fills from the keys intercom and number, and passes it as a
 * Parcelable. The parcel holds an int flag, then the intercom when the flag is 1, then number.
 * Here the nested object comes before the plain field, so the constructor reads the flag first and
 * reads number last.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VisitorAddData(
    @SerializedName("intercom") val intercom: VideocontrolIntercom?,
    @SerializedName("number") val number: Int
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // presence flag precedes the nested intercom
        if (parcel.readInt() == 0) null else VideocontrolIntercom.CREATOR.createFromParcel(parcel),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (intercom == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            intercom.writeToParcel(parcel, flags)
        }
        // Written after any intercom fields so that it lines up with the constructor's second
        // read; moving it would shift every value that is read back.
        parcel.writeInt(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitorAddData> {
        override fun createFromParcel(parcel: Parcel): VisitorAddData {
            return VisitorAddData(parcel)
        }

        override fun newArray(size: Int): Array<VisitorAddData?> {
            return arrayOfNulls(size)
        }
    }
}
