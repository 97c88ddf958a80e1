/*
 * Wraps the single url string from a JSON response and carries it through a Parcel as one string.
 * When the key is missing from the JSON, the Kotlin default is an empty string.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AuthUrlExternalResponse(

	@SerializedName("url")
	val url: String = ""

) : Parcelable {
	/**
	 * The string read back is the one writeToParcel wrote. If the read returns null, the !! throws
	 * instead of using the empty default.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(url)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<AuthUrlExternalResponse> {
		override fun createFromParcel(parcel: Parcel): AuthUrlExternalResponse {
			return AuthUrlExternalResponse(parcel)
		}

		override fun newArray(size: Int): Array<AuthUrlExternalResponse?> {
			return arrayOfNulls(size)
		}
	}
}
