/*
 * Holds one page of VideocontrolIntercom items read by Gson from a response with data, links and
 * meta keys, and carries it through a Parcel. Reading mirrors writing step by step: a null flag,
 * the item count and each item in turn, then links and meta. Any field added or reordered must
 * change both sides together.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiResponseIntercoms(

    @SerializedName("data")
    val data: ArrayList<VideocontrolIntercom>? = null,

    @SerializedName("links")
    val links: VideocontrolLinks,

    @SerializedName("meta")
    val meta: VideocontrolMeta

) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.run {
            // The flag read here is the 0 or 1 written first by writeToParcel. For example, two
            // intercoms arrive as 1, 2 and then two item records.
            if (readInt() == 0) null else {
                val size = readInt()
                val list = ArrayList<VideocontrolIntercom>(size)
                repeat(size) { list.add(VideocontrolIntercom.CREATOR.createFromParcel(this)) }
                list
            }
        },
        VideocontrolLinks.CREATOR.createFromParcel(parcel),
        VideocontrolMeta.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // The size is written before the items so the reader knows how many item records to
            // consume before links begins.
            if (data == null) writeInt(0) else {
                writeInt(1)
                writeInt(data.size)
                for (item in data) item.writeToParcel(this, flags)
            }
            links.writeToParcel(this, flags)
            meta.writeToParcel(this, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApiResponseIntercoms> {
        override fun createFromParcel(parcel: Parcel): ApiResponseIntercoms {
            return ApiResponseIntercoms(parcel)
        }

        override fun newArray(size: Int): Array<ApiResponseIntercoms?> {
            return arrayOfNulls(size)
        }
    }
}
