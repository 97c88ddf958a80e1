/*
 * Lets a widget key record travel through Android Parcels. writeToParcel and
 * Creator.createFromParcel must keep the same field order. Each nullable Int is written as a 0/1
 * presence flag, followed by its value only when the flag is 1. The six strings follow in
 * declaration order.
 */
package by.pribevia.cctv.vms.models

import android.os.Parcel
import android.os.Parcelable

data class WidgetKey(
    val id: Int?,
    val intercom_id: Int?,
    val type: String?,
    val key: String?,
    val title:String?,
    val device_name:String?,
    val signature_token_v3:String?,
    val access_token_v3:String?,

 ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id = 7 writes 1 then 7, while id = null writes only 0. This is why the reader checks the
        // flag before reading a value.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        if (intercom_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(intercom_id!!)
        }
        parcel.writeString(type)
        parcel.writeString(key)
        parcel.writeString(title)
        parcel.writeString(device_name)
        parcel.writeString(signature_token_v3)
        parcel.writeString(access_token_v3)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WidgetKey> {
        override fun createFromParcel(parcel: Parcel): WidgetKey {
            return WidgetKey(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WidgetKey?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WidgetKey> = Creator()
    }

}
