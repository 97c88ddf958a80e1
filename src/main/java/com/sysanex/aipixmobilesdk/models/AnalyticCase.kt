/*
 * Models an analytic case read through Gson and exposes it as an AnalyticType, falling back to
 * empty strings or zero where fields are null. It is sent through a Parcel field by field;
 * nullable non-string fields get a leading 0 or 1 flag, lists get their size before their items,
 * and nested events and cameras write and read themselves. writeToParcel and createFromParcel must
 * keep the exact same field order, since the parcel carries no names.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

public data class AnalyticCase(
    @SerializedName("available_events") val available_events: List<EventType>,
    @SerializedName("cameras") val cameras: List<VideocontrolCamera>? = null,
    @SerializedName("color") val color: String? = null,
    @SerializedName("created_at") val created_at: String? = null,
    @SerializedName("id") val id: Int? = null,
    @SerializedName("is_fails_exists") val is_fails_exists: Boolean? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("type_pretty") val type_pretty: String? = null,
    @SerializedName("updated_at") val updated_at: String? = null
) : Parcelable, AnalyticType {
    override fun describeContents() = 0

    /**
     * Does nothing, so a case carries no chosen state.
     */
    override fun setIsChosen(isChosen: Boolean) {}

    /**
     * A null id reports 0.
     */
    override fun getIdOfType(): Int = id ?: 0
    override fun typeName(): String = type_pretty ?: ""

    /**
     * Falls back to the pretty type, and then to an empty string, when the title is null.
     */
    override fun typeTitle(): String = title ?: typeName()

    override fun typeFor(): String = type ?: ""

    companion object CREATOR : Parcelable.Creator<AnalyticCase> {
        override fun createFromParcel(parcel: Parcel): AnalyticCase {
            return AnalyticCase(
                available_events = buildList {
                    repeat(parcel.readInt()) {
                        add(EventType.CREATOR.createFromParcel(parcel))
                    }
                },
                cameras = if (parcel.readInt() == 0) null else buildList {
                    repeat(parcel.readInt()) {
                        add(VideocontrolCamera.CREATOR.createFromParcel(parcel))
                    }
                },
                color = parcel.readString(),
                created_at = parcel.readString(),
                id = if (parcel.readInt() == 0) null else parcel.readInt(),
                is_fails_exists = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                status = parcel.readString(),
                title = parcel.readString(),
                type = parcel.readString(),
                type_pretty = parcel.readString(),
                updated_at = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AnalyticCase?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No presence flag here because available_events is not nullable; the size lets the reader
        // loop over the nested EventType entries.
        dest.writeInt(available_events.size)
        for (type in available_events) {
            type.writeToParcel(dest, flags)
        }
        if (cameras == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(cameras.size)
            for (camera in cameras) {
                camera.writeToParcel(dest, flags)
            }
        }
        dest.writeString(color)
        dest.writeString(created_at)
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        if (is_fails_exists == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (is_fails_exists) 1 else 0)
        }
        dest.writeString(status)
        dest.writeString(title)
        dest.writeString(type)
        dest.writeString(type_pretty)
        dest.writeString(updated_at)
    }
}
