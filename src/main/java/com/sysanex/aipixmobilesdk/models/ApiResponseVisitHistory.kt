/*
 * Holds one page of VideocontrolVisitHistory entries read by Gson from a response with data, links
 * and meta keys, and carries it through a Parcel. The constructor that takes a Parcel reads back
 * the sequence writeToParcel produces, so the two must stay in the same order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiResponseVisitHistory(

	@SerializedName("data")
	val data: ArrayList<VideocontrolVisitHistory>? = null,

	@SerializedName("links")
	val links: VideocontrolLinks,

	@SerializedName("meta")
	val meta: VideocontrolMeta

) : Parcelable {

	constructor(parcel: Parcel) : this(
		parcel.run {
			// A 0 flag restores data as null. Any other flag value is followed by a count and that
			// many entries.
			if (readInt() == 0) null else {
				val size = readInt()
				val list = ArrayList<VideocontrolVisitHistory>(size)
				repeat(size) { list.add(VideocontrolVisitHistory.CREATOR.createFromParcel(this)) }
				list
			}
		},
		VideocontrolLinks.CREATOR.createFromParcel(parcel),
		VideocontrolMeta.CREATOR.createFromParcel(parcel)
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.run {
			// Writing 1 before the size keeps a null list apart from an empty one, because both
			// would otherwise read back the same way.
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

	companion object CREATOR : Parcelable.Creator<ApiResponseVisitHistory> {
		override fun createFromParcel(parcel: Parcel): ApiResponseVisitHistory {
			return ApiResponseVisitHistory(parcel)
		}

		override fun newArray(size: Int): Array<ApiResponseVisitHistory?> {
			return arrayOfNulls(size)
		}
	}
}
