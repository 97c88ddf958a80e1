/*
 * Serializable action string with an optional id and optional camera.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class SearchUpdateModelData(
    var action: String,
    var id: Int? = null,
    var camera: Camera? = null): Serializable {
}
