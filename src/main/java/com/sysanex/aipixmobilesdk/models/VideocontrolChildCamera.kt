/*
 * Gson model for a tree node holding an id, names and optional lists of cameras, child nodes of
 * the same type and previews, with hand-written Parcelable support. writeToParcel writes each list
 * as a presence flag, then a size and its elements, and then the scalar fields. The Parcel
 * constructor reads back exactly that sequence and goes through CREATOR for nested children.
 * equals and hashCode cover all eight fields, lists included.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class VideocontrolChildCamera(

    @SerializedName("cameras")
    val cameras: ArrayList<VideocontrolCamera>? = null,

    @SerializedName("children")
    val children: ArrayList<VideocontrolChildCamera>? = null,

    @SerializedName("previews")
    val previews: ArrayList<UrlPreviewResponse>? = null,

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("main_name")
    val main_name: String = "",

    @SerializedName("sub_main")
    val sub_main: String? = null,

    @SerializedName("items_count")
    val items_count: String? = null

): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            // A flag of 0 means the list was null and no size follows; any other flag is followed
            // by a count and that many elements.
            if (it == 0)
                null
            else
                ArrayList<VideocontrolCamera>().also { list ->
                    val size = parcel.readInt()
                    for (i in 0 until size)
                        list += VideocontrolCamera.CREATOR.createFromParcel(parcel)
                }
        },
        parcel.readInt().let {
            if (it == 0)
                null
            else
                ArrayList<VideocontrolChildCamera>().also { list ->
                    val size = parcel.readInt()
                    for (i in 0 until size)
                        // Each child is read by this same constructor, so its whole subtree is
                        // read depth first before this node's previews are read.
                        list += VideocontrolChildCamera.CREATOR.createFromParcel(parcel)
                }
        },
        parcel.readInt().let {
            if (it == 0)
                null
            else
                ArrayList<UrlPreviewResponse>().also { list ->
                    val size = parcel.readInt()
                    for (i in 0 until size)
                        list += UrlPreviewResponse.CREATOR.createFromParcel(parcel)
                }
        },
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),

    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VideocontrolChildCamera

        // Lists are compared element by element using each element's equals; a null list never
        // equals an empty one.
        if (cameras != other.cameras) return false
        if (children != other.children) return false
        if (previews != other.previews) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (main_name != other.main_name) return false
        if (sub_main != other.sub_main) return false
        if (items_count != other.items_count) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0. For example, with all three lists null the value is 0 here, so after
        // an id of 5 it is 5 before the name strings are mixed in.
        var result = cameras?.hashCode() ?: 0
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + (previews?.hashCode() ?: 0)
        result = 31 * result + id
        result = 31 * result + name.hashCode()
        result = 31 * result + main_name.hashCode()
        result = 31 * result + (sub_main?.hashCode() ?: 0)
        result = 31 * result + (items_count?.hashCode() ?: 0)
        return result
    }

    /**
     * Example layout for cameras null, children empty and two previews: the ints 0, then 1 and 0,
     * then 1 and 2, then both previews' fields, then id and the four strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (cameras == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cameras.size)
            cameras.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (children == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(children.size)
            // Children write themselves in this same form, so the nested layout matches what the
            // constructor reads back.
            children.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (previews == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(previews.size)
            previews.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // The scalar fields follow all three lists, in the constructor's argument order.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(main_name)
        parcel.writeString(sub_main)
        parcel.writeString(items_count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolChildCamera> {
        override fun createFromParcel(parcel: Parcel): VideocontrolChildCamera {
            return VideocontrolChildCamera(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolChildCamera?> {
            return arrayOfNulls(size)
        }
    }

}
