/*
 * Serializable holder pairing a position number with a mutable list of Camera objects.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class CameraWithChildCamerasData (
    var position: Int,
    var list: ArrayList<Camera>
) : Serializable
