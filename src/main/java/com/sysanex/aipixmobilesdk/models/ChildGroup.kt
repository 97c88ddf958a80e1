/*
 * Group with an id, a name and optional lists of cameras and previews. Gson maps it from JSON, and
 * it is carried as a Parcelable. Each list is written as a presence flag, then a count, then each
 * element through its own writeToParcel. createFromParcel reads them back in the same order
 * through the element types' createFromParcel. A null list and an empty list stay distinct across
 * the round trip.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ChildGroup(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("items")
    val items: ArrayList<VideocontrolCamera>? = null,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("previews")
    val previews: ArrayList<UrlPreviewResponse>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            // Flag 0 marks a null list. An empty list writes flag 1 and count 0.
            if (items == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(items.size)
                items.forEach { item ->
                    item.writeToParcel(parcel, flags)
                }
            }
            writeString(name)
            if (previews == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(previews.size)
                previews.forEach { item ->
                    item.writeToParcel(parcel, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ChildGroup> {
        override fun createFromParcel(parcel: Parcel): ChildGroup {
            val id = parcel.readInt()
            val hasItems = parcel.readInt()
            var items: ArrayList<VideocontrolCamera>? = null
            if (hasItems != 0) {
                val countItems = parcel.readInt()
                val list = ArrayList<VideocontrolCamera>(countItems)
                // With countItems 0 the range 0..-1 is empty, so no element is read. With 3 it
                // reads indices 0, 1 and 2.
                for (index in 0..countItems - 1) {
                    val item = VideocontrolCamera.createFromParcel(parcel)
                    list.add(item)
                }
                items = list
            }
            val name = parcel.readString() ?: ""
            var previews: ArrayList<UrlPreviewResponse>? = null
            // The previews flag is read after the name, matching the write order. Reading it
            // earlier would misalign every later field.
            val hasPreviews = parcel.readInt()
            if (hasPreviews != 0) {
                val countPreviews = parcel.readInt()
                var list = ArrayList<UrlPreviewResponse>(countPreviews)
                for (index in 0..countPreviews - 1) {
                    val previewItem = UrlPreviewResponse.createFromParcel(parcel)
                    list.add(previewItem)
                }

                previews = list
            }
            return ChildGroup(id, items, name, previews)
        }

        override fun newArray(size: Int): Array<ChildGroup?> {
            return arrayOfNulls(size)
        }

    }
}
