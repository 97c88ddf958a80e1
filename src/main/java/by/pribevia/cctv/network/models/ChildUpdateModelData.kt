/*
 * Serializable bundle of an action string, a position and one Camera.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class ChildUpdateModelData (
    var action: String,
    var position: Int,
    var camera: Camera
) : Serializable
