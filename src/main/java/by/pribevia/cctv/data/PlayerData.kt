/*
 * Holds a camera list, an index into it and an optional event that stays null unless given;
 * serializing needs serializable elements.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

import java.io.Serializable
import java.util.ArrayList

data class PlayerData(
    val list : ArrayList<VideocontrolCamera>,
    val position : Int,
    val mark: VideocontrolEvent? = null
) : Serializable
