/*
 * Carries one page of camera results parsed by Gson, with the list taken from the "data" key
 * alongside links and meta, and lets the page pass through a Parcel. Writing and reading follow
 * one fixed sequence: a list flag, the list size, each camera through its own writeToParcel, then
 * links, then meta.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiResponseCameras(
    @SerializedName("data")
    val data: ArrayList<VideocontrolCamera>? = null,
    @SerializedName("links")
    val links: VideocontrolLinks,
    @SerializedName("meta")
    val meta: VideocontrolMeta
): Parcelable {
    /**
     * The flag chooses between null and a list presized to listSize. Each camera is read in place
     * by VideocontrolCamera.CREATOR, so a list of two cameras is fully consumed before links are
     * read. Any change to how a camera is written must keep this reader in step.
     */
    constructor(parcel: Parcel) : this(
        parcel.let {
            val hasList = parcel.readInt()
            if (hasList == 0)
                null
            else {
                val listSize = parcel.readInt()
                val dataList: ArrayList<VideocontrolCamera> = ArrayList(listSize)
                for (i in 0 until listSize) {
                    val elem: VideocontrolCamera? = VideocontrolCamera.CREATOR.createFromParcel(it)
                    dataList.add(elem!!)
                }
                dataList
            }
        },
        VideocontrolLinks.CREATOR.createFromParcel(parcel),
        VideocontrolMeta.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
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

    companion object CREATOR : Parcelable.Creator<ApiResponseCameras> {
        override fun createFromParcel(parcel: Parcel): ApiResponseCameras {
            return ApiResponseCameras(parcel)
        }

        override fun newArray(size: Int): Array<ApiResponseCameras?> {
            return arrayOfNulls(size)
        }
    }
}
