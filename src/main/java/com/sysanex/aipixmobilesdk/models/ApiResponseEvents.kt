/*
 * Holds one page of event results with links and meta, filled by Gson from the "data", "links" and
 * "meta" keys, and moves the page across a Parcel. The other list wrappers call each element's
 * writeToParcel directly. Here, each event goes through writeParcelable and readParcelable
 * instead, so every element carries its own class marker in the parcel.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiResponseEvents(
    @SerializedName("data")
    val data: ArrayList<VideocontrolEvent>? = null,
    @SerializedName("links")
    val links: VideocontrolLinks,
    @SerializedName("meta")
    val meta: VideocontrolMeta
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.let {
            val hasList = parcel.readInt()
            if (hasList == 0)
                null
            else {
                val listSize = parcel.readInt()
                val dataList: ArrayList<VideocontrolEvent> = ArrayList(listSize)
                for (i in 0 until listSize) {
                    // readParcelable resolves the element class through the class loader of
                    // ApiResponseEvents, so that loader has to reach VideocontrolEvent. This read
                    // pairs with the writeParcelable call in writeToParcel.
                    val elem: VideocontrolEvent? =
                        parcel.readParcelable(ApiResponseEvents::class.java.classLoader)
                    // null entries written by writeParcelable are kept as they are
                    @Suppress("UNCHECKED_CAST")
                    (dataList as ArrayList<VideocontrolEvent?>).add(elem)
                }
                dataList
            }
        },
        VideocontrolLinks.CREATOR.createFromParcel(parcel),
        VideocontrolMeta.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val hasList = data != null
        // A flag of 1 and the size come before the events, as in 1, 2, event, event. The reader
        // therefore knows how many entries to consume before links and meta.
        if (hasList) {
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            data.forEach {
                parcel.writeParcelable(it, flags)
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

    companion object CREATOR : Parcelable.Creator<ApiResponseEvents> {
        override fun createFromParcel(parcel: Parcel): ApiResponseEvents {
            return ApiResponseEvents(parcel)
        }

        override fun newArray(size: Int): Array<ApiResponseEvents?> {
            return arrayOfNulls(size)
        }
    }
}
