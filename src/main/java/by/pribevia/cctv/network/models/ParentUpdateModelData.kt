/*
 * Mutable Serializable bundle of an action, a ChildCamera, a Camera and parent and child
 * positions.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class ParentUpdateModelData(
    var action: String,
    var child: ChildCamera,
    var camera: Camera,
    var parentPosition: Int,
    var childPosition: Int
): Serializable
