/*
 * Gson reads and writes the zoom_out flag, true by default, under key zoom-out.
 */
package by.pribevia.cctv.network.models

import com.google.gson.annotations.SerializedName

data class PTZ_Zoom_out(@SerializedName("zoom-out") val zoom_out: Boolean = true)
