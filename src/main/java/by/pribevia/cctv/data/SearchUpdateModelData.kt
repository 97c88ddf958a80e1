/*
 * Serializable holder pairing a search action string with an optional id and camera.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

import java.io.Serializable

data class SearchUpdateModelData(
    var action: String,
    var id: Int? = null,
    var camera: VideocontrolCamera? = null
) :
    Serializable
