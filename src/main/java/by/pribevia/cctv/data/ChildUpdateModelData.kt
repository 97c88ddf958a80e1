/*
 * Serializable record pairing an action string and a position with one camera.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import java.io.Serializable

data class ChildUpdateModelData(
    var action: String,
    var position: Int,
    var camera: VideocontrolCamera
): Serializable
