/*
 * Gson fills this event model from server JSON, and @Parcelize writes the Parcelable code for the
 * constructor properties only. The two getters in the body are therefore never parcelled; each
 * read converts from or created_at to the device's zone through getLocalDateFromUtcToLocal. camera
 * is the only var, so it can be set after parsing.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A mark or an event (system, analytic) of a camera. Dates are server UTC strings.
 */
@Parcelize
data class VideocontrolEvent(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("camera_id") val camera_id: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("type_pretty") val type_pretty: String? = null,
    @SerializedName("created_at") val created_at: String? = null,
    @SerializedName("from") val from: String? = null,
    @SerializedName("to") val to: String? = null,
    @SerializedName("camera") var camera: VideocontrolCamera? = null,
    @SerializedName("can_delete") val can_delete: Boolean? = null,
    @SerializedName("color") val color: String? = null,
    @SerializedName("preview_url") val preview_url: String? = null,
    @SerializedName("similarity") val similarity: Double? = null,
    @SerializedName("event") val event: Event? = null,
    @SerializedName("analytic_file") val analytic_file: AnalyticFile? = null,
    @SerializedName("analytic_case") val analytic_case: AnalyticCase? = null,
    @SerializedName("crop") val crop: String? = null,
    @SerializedName("rect") val rect: ArrayList<Coordinate>? = null,
    @SerializedName("start") val start: String? = null
) : Parcelable {
    /**
     * Computed on each read, so it follows the current device zone. A null from gives an empty
     * string, and a value that does not parse comes back as it is.
     */
    val fromLocal: String get() = from?.let { getLocalDateFromUtcToLocal(it) } ?: ""

    /**
     * Same rule for created_at.
     */
    val createdAtLocal: String get() = created_at?.let { getLocalDateFromUtcToLocal(it) } ?: ""
}
