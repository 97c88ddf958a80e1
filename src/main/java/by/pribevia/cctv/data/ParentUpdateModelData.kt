/*
 * Bundles an action string with a child camera, its camera and two position indexes; Java
 * serialization also requires both camera types to be serializable.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera

data class ParentUpdateModelData(
    var action: String,
    var child: VideocontrolChildCamera,
    var camera: VideocontrolCamera,
    var parentPosition: Int,
    var childPosition: Int
) : java.io.Serializable
