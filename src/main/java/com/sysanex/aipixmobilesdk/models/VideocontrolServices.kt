/*
 * Carries two optional feature flags parsed by Gson and parcelled for Android. Each field may be
 * null, so writeToParcel and the Parcel constructor must agree on a variable-length layout that
 * CREATOR relies on when rebuilding the object.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolServices(
    @SerializedName("motion_detect")
    val motion_detect: Boolean? = null,
    @SerializedName("ptz")
    val ptz: Boolean? = null,
) : Parcelable {
    // Each nullable value is stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: motion_detect = true and ptz = null write 1, 1, 0, three ints in all, because a
        // null value writes only its flag.
        parcel.writeInt(if (motion_detect == null) 0 else 1)
        if (motion_detect != null) parcel.writeInt(if (motion_detect) 1 else 0)
        parcel.writeInt(if (ptz == null) 0 else 1)
        if (ptz != null) parcel.writeInt(if (ptz) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideocontrolServices> {
        override fun createFromParcel(parcel: Parcel): VideocontrolServices {
            return VideocontrolServices(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolServices?> {
            return arrayOfNulls(size)
        }
    }
}
