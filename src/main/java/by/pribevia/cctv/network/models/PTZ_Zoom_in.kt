/*
 * Gson reads and writes the zoom_in flag, true by default, under key zoom-in.
 */
package by.pribevia.cctv.network.models

import com.google.gson.annotations.SerializedName

data class PTZ_Zoom_in (@SerializedName("zoom-in") val zoom_in: Boolean = true)
