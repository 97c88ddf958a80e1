/*
 * Carries one zoom_in flag, true by default, which Gson reads and writes as "zoom-in".
 */
package by.pribevia.cctv.data

import com.google.gson.annotations.SerializedName

data class PTZ_Zoom_in (
    @SerializedName("zoom-in")
    val zoom_in : Boolean = true
)
