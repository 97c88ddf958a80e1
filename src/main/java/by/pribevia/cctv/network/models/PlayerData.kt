/*
 * Bundles a camera list, a position and an optional mark with markFrom, as Serializable.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable
import java.util.ArrayList

data class PlayerData(
    val list: ArrayList<Camera>,
    val position: Int,
    val mark: Mark? = null,
    val markFrom: String? = null
) : Serializable {
}
