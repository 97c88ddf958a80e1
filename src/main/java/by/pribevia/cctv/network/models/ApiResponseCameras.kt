/*
 * Wraps one page of cameras, with nullable data plus links and meta.
 */
package by.pribevia.cctv.network.models

import java.util.ArrayList

data class ApiResponseCameras(
    val data: ArrayList<Camera>? = null,
    val links: Links,
    val meta: Meta
)
