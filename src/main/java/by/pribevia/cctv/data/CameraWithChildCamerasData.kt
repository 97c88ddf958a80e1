/*
 * Serializable holder pairing an integer position with a mutable list of cameras.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import java.io.Serializable

data class CameraWithChildCamerasData(
    var position: Int,
    var list: ArrayList<VideocontrolCamera>
): Serializable
