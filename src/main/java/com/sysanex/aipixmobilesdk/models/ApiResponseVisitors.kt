/*
 * Holds one page of VideocontrolVisitor items read by Gson from a response with data, links and
 * meta keys, and carries it through a Parcel. Writing puts a null flag, the count and the items
 * first, then links and meta, and the Parcel constructor reads them in that same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiResponseVisitors(

	@SerializedName("data")
	val data: ArrayList<VideocontrolVisitor>? = null,

	@SerializedName("links")
	val links: VideocontrolLinks,

	@SerializedName("meta")
	val meta: VideocontrolMeta

) : Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.run {
			// An empty list written as 1 followed by 0 comes back as an empty list, and a 0 flag
			// comes back as null.
			if (readInt() == 0) null else {
				val size = readInt()
				val list = ArrayList<VideocontrolVisitor>(size)
				repeat(size) { list.add(VideocontrolVisitor.CREATOR.createFromParcel(this)) }
				list
			}
		},
		VideocontrolLinks.CREATOR.createFromParcel(parcel),
		VideocontrolMeta.CREATOR.createFromParcel(parcel)
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.run {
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

	companion object CREATOR : Parcelable.Creator<ApiResponseVisitors> {
		override fun createFromParcel(parcel: Parcel): ApiResponseVisitors {
			return ApiResponseVisitors(parcel)
		}

		override fun newArray(size: Int): Array<ApiResponseVisitors?> {
			return arrayOfNulls(size)
		}
	}
}
