/*
 * Holds one page of ChildGroup items read by Gson from a response with data, links and meta keys,
 * and carries it between Android components as a Parcelable. The parcel constructor must read in
 * exactly the order writeToParcel writes: a presence flag for the list, then its size and items,
 * then links, then meta.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiResponseGroups(

    @SerializedName("data")
	val data: ArrayList<ChildGroup>? = null,

    @SerializedName("links")
	val links: VideocontrolLinks,

    @SerializedName("meta")
	val meta: VideocontrolMeta

) : Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.run {
			// A leading 0 means the list was null. A non-null empty list is written as 1 then size
			// 0, so it comes back empty rather than null.
			if (readInt() == 0) null else {
				val size = readInt()
				val list = ArrayList<ChildGroup>(size)
				repeat(size) { list.add(ChildGroup.CREATOR.createFromParcel(this)) }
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
			// Links and meta are not flagged because they are non-null, so each is always written
			// in full after the list.
			links.writeToParcel(this, flags)
			meta.writeToParcel(this, flags)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ApiResponseGroups> {
		override fun createFromParcel(parcel: Parcel): ApiResponseGroups {
			return ApiResponseGroups(parcel)
		}

		override fun newArray(size: Int): Array<ApiResponseGroups?> {
			return arrayOfNulls(size)
		}
	}
}
