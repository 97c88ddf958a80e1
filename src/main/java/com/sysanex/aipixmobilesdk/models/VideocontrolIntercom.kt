/*
 * Gson fills this intercom model from server JSON, and its Parcelable code is written by hand. The
 * Parcel constructor must read exactly what writeToParcel writes, in the same order, or every
 * later field shifts. Camera and timetable are nested inline through their own writeToParcel and
 * CREATOR.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor that Gson uses. A key missing
 * from the JSON leaves id at 0 and the rest null.
 */
data class VideocontrolIntercom(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") var title: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("camera") val camera: VideocontrolCamera? = null,
    @SerializedName("is_enabled") var is_enabled: Boolean? = null,
    @SerializedName("is_online") var is_online: Boolean? = null,
    @SerializedName("timetable") var timetable: VideocontrolTimetable? = null
) : Parcelable {

    /**
     * Mirrors writeToParcel: each nullable value is a presence flag followed by the value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else VideocontrolCamera.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else VideocontrolTimetable.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(address)
        // Written inline rather than with writeParcelable, so no class name goes in, and the
        // reader calls VideocontrolCamera.CREATOR directly.
        if (camera == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            camera.writeToParcel(parcel, flags)
        }
        // A Boolean? takes one int when null and two when set: null gives 0, true gives 1 then 1,
        // false gives 1 then 0.
        is_enabled.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } }
        is_online.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } }
        timetable.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); it.writeToParcel(parcel, flags) } }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<VideocontrolIntercom> {
        override fun createFromParcel(parcel: Parcel): VideocontrolIntercom {
            return VideocontrolIntercom(parcel)
        }

        override fun newArray(size: Int): Array<VideocontrolIntercom?> {
            return arrayOfNulls(size)
        }
    }
}
