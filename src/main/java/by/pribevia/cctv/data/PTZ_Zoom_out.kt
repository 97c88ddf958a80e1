/*
 * Carries one zoom_out flag, true by default, which Gson reads and writes as "zoom-out".
 */
package by.pribevia.cctv.data

import com.google.gson.annotations.SerializedName

data class PTZ_Zoom_out (
    @SerializedName("zoom-out")
    val zoom_out : Boolean = true
)
