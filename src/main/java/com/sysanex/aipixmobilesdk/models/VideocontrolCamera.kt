/*
 * Describes one camera record, filled from JSON through the Gson key names, and lets it travel
 * between Android components as a Parcelable. It also implements AnalyticType, so it can appear in
 * a selectable list. Writing and reading the parcel share one fixed field order. writeToParcel
 * writes every field in declaration order, and the private constructor reads them back in the same
 * order, so the two must always be changed together. Nullable numbers, booleans, lists and nested
 * objects are written as a 0/1 presence int followed by the value. Strings go straight through
 * Parcel's own null-aware writeString.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideocontrolCamera(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("group_id")
    val group_id: Int? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("start_at")
    val start_at: String? = "",
    @SerializedName("created_at")
    val created_at: String? = null,
    @SerializedName("billing_id")
    val billing_id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("pretty_name")
    val pretty_name: String? = null,
    @SerializedName("pretty_text")
    val pretty_text: String? = null,
    @SerializedName("short_address")
    val short_address: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("full_address")
    val full_address: String? = null,
    @SerializedName("streams")
    val streams: List<VideocontrolStream>? = null,
    @SerializedName("services")
    val services: VideocontrolServices? = null,
    @SerializedName("group")
    val group: String? = null,
    @SerializedName("has_sound")
    var has_sound: Boolean? = null,
    @SerializedName("archive_ranges")
    val archive_ranges: ArrayList<VideocontrolArchiveRange>? = null,
    @SerializedName("is_favorite")
    var is_favorite: Boolean? = null,
    @SerializedName("user_status")
    var user_status: String = "active",
    @SerializedName("analytic_case_camera_status")
    var analytic_case_camera_status: String? = null,
    @SerializedName("analytic_case_camera_status_pretty")
    var analytic_case_camera_status_pretty: String? = null,
    @SerializedName("analytic_case_camera_user_status")
    var analytic_case_camera_user_status: String? = null,
    @SerializedName("analytic_case_camera_user_status_pretty")
    var analytic_case_camera_user_status_pretty: String? = null,
    @SerializedName("archive_recording_type")
    var archive_recording_type: String? = null,
    @SerializedName("azimuth")
    var azimuth: String? = null,
    @SerializedName("can_change_archive_timetable")
    var can_change_archive_timetable: Boolean? = null,
    @SerializedName("event")
    var event: String? = null,
    @SerializedName("is_archive_recording")
    var is_archive_recording: Boolean? = null,
    @SerializedName("is_bridge")
    var is_bridge: Boolean? = null,
    @SerializedName("lat")
    var lat: String? = null,
    @SerializedName("lng")
    var lng: String? = null,
    @SerializedName("meta")
    var meta: MetaCameraVideocontrol? = null,
    var isChosen: Boolean = false
) : Parcelable, AnalyticType {
    // The camera id serves as the AnalyticType identifier.
    override fun getIdOfType(): Int = id

    // Falls back in order. For example, pretty_name null and name "Gate" gives "Gate". If both are
    // null, the result is "".
    override fun typeName(): String = pretty_name ?: name ?: ""

    // Unlike typeName, this ignores pretty_name and uses name alone.
    override fun typeTitle(): String = name ?: ""

    override fun typeFor(): String = type ?: ""

    // Computed on every read from start_at through getLocalDateFromUtcToLocal, so it is neither
    // stored nor parceled. A null start_at yields "".
    val startAtLocal: String
        get() = start_at?.let { getLocalDateFromUtcToLocal(it) } ?: ""

    override fun setIsChosen(isChosen: Boolean) {
        this.isChosen = isChosen
    }

    // Mirrors writeToParcel step for step. Each read consumes exactly what the matching write
    // produced, so one misplaced or missing read shifts every field after it.
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt()
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt()
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else
                ArrayList<VideocontrolStream>().apply {
                    // The element count was written before the elements. An empty list arrives as
                    // presence 1 and count 0 and becomes an empty list, which stays distinct from
                    // null.
                    repeat(parcel.readInt()) {
                        // Each element parses itself from the same parcel and advances its
                        // position. VideocontrolStream's own write order decides what is consumed
                        // here.
                        add(VideocontrolStream.CREATOR.createFromParcel(parcel))
                    }
                }
        },
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else VideocontrolServices.CREATOR.createFromParcel(parcel)
        },
        parcel.readString(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt() != 0
        },
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else ArrayList<VideocontrolArchiveRange>().apply {
                // Same count-then-elements layout as streams, delegated to
                // VideocontrolArchiveRange's creator.
                repeat(parcel.readInt()) {
                    add(VideocontrolArchiveRange.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt() != 0
        },
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt() != 0
        },
        parcel.readString(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt() != 0
        },
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else parcel.readInt() != 0
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { firstInt ->
            if (firstInt == 0) null
            else MetaCameraVideocontrol.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt() != 0
    )

    // Returns 0 because no special objects such as file descriptors are declared.
    override fun describeContents(): Int = 0

    // Nothing here reads flags. They are only passed on to the nested writers.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // For example, group_id 42 writes 1 then 42, and null writes a single 0. The constructor
        // turns the 0 back into null without reading further.
        if (group_id == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(group_id)
        }
        parcel.writeString(status)
        parcel.writeString(type)
        parcel.writeString(start_at)
        parcel.writeString(created_at)
        if (billing_id == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(billing_id)
        }
        parcel.writeString(name)
        parcel.writeString(pretty_name)
        parcel.writeString(pretty_text)
        parcel.writeString(short_address)
        parcel.writeString(address)
        parcel.writeString(full_address)
        if (streams == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The size goes first so the reader knows how many element records follow.
            parcel.writeInt(streams.size)
            streams.forEach { it.writeToParcel(parcel, flags) }
        }
        if (services == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // Only written when present, matching the constructor, which calls the services
            // creator only after a presence flag of 1.
            services.writeToParcel(parcel, flags)
        }
        parcel.writeString(group)
        // Encodes three states in up to two ints: null is 0, false is 1 then 0, and true is 1 then
        // 1. Reading 1 then 0 gives false.
        if (has_sound == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (has_sound == true) 1 else 0)
        }
        if (archive_ranges == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(archive_ranges.size)
            archive_ranges.forEach { it.writeToParcel(parcel, flags) }
        }
        if (is_favorite == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_favorite == true) 1 else 0)
        }
        // user_status is non-null, so it is written without a presence flag. The constructor reads
        // it back with !!.
        parcel.writeString(user_status)
        parcel.writeString(analytic_case_camera_status)
        parcel.writeString(analytic_case_camera_status_pretty)
        parcel.writeString(analytic_case_camera_user_status)
        parcel.writeString(analytic_case_camera_user_status_pretty)
        parcel.writeString(archive_recording_type)
        parcel.writeString(azimuth)
        if (can_change_archive_timetable == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (can_change_archive_timetable == true) 1 else 0)
        }
        parcel.writeString(event)
        if (is_archive_recording == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_archive_recording == true) 1 else 0)
        }
        if (is_bridge == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_bridge == true) 1 else 0)
        }
        parcel.writeString(lat)
        parcel.writeString(lng)
        if (meta == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // Its nested record follows the presence flag and is read by MetaCameraVideocontrol's
            // creator.
            meta?.writeToParcel(parcel, flags)
        }
        // Written as a bare int without a presence flag because the field is non-null. It must
        // stay the final write to match the constructor's last readInt.
        parcel.writeInt(if (isChosen) 1 else 0)
    }

    // Android locates a Parcelable's creator through a static field named CREATOR, which this
    // named companion provides.
    companion object CREATOR : Parcelable.Creator<VideocontrolCamera> {
        override fun createFromParcel(parcel: Parcel): VideocontrolCamera = VideocontrolCamera(parcel)

        /**
         * Returns an array of nulls, which the framework fills when unparceling arrays of cameras.
         */
        override fun newArray(size: Int): Array<VideocontrolCamera?> = arrayOfNulls(size)
    }
}
