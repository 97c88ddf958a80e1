/*
 * Serializable record of an id, a name and a nullable Camera list, all with defaults.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class ChildGroup(
    val id: Int = 0,
    val items: ArrayList<Camera>? = null,
    val name: String = "",
): Serializable
