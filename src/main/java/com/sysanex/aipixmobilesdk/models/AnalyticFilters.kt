/*
 * Wraps one page of AnalyticCase results together with its links and meta objects, and makes the
 * whole page parcelable. The list goes into the parcel as a presence flag, then a count, then each
 * case. Links and meta follow, and the Parcel constructor reads the same sequence back, handing
 * each nested object to its own CREATOR.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AnalyticFilters(
    @SerializedName("data")
    val data: ArrayList<AnalyticCase>? = null,
    @SerializedName("links")
    val links: VideocontrolLinks,
    @SerializedName("meta")
    val meta: VideocontrolMeta
): Parcelable {
    /**
     * A flag of 0 gives a null list. With flag 1 and count 3, three cases are read before links
     * and meta, so this order must mirror writeToParcel exactly.
     */
    constructor(parcel: Parcel) : this(
        parcel.let {
            val hasList = parcel.readInt()
            if (hasList == 0)
                null
            else {
                val listSize = parcel.readInt()
                val dataList: ArrayList<AnalyticCase> = ArrayList(listSize)
                for (i in 0 until listSize) {
                    val elem: AnalyticCase? = AnalyticCase.CREATOR.createFromParcel(it)
                    dataList.add(elem!!)
                }
                dataList
            }
        },
        VideocontrolLinks.CREATOR.createFromParcel(parcel),
        VideocontrolMeta.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 1/0 flag lets a null list come back as null rather than as an empty list.
        val hasList = data != null
        if (hasList) {
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            data.forEach {
                it.writeToParcel(parcel, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        links?.writeToParcel(parcel, flags)
        meta?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnalyticFilters> {
        override fun createFromParcel(parcel: Parcel): AnalyticFilters {
            return AnalyticFilters(parcel)
        }

        override fun newArray(size: Int): Array<AnalyticFilters?> {
            return arrayOfNulls(size)
        }
    }
}
