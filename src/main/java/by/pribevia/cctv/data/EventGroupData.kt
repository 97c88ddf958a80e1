/*
 * Serializable group of events kept under a single title string.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import java.io.Serializable

data class EventGroupData(var groupTitle: String, var list: ArrayList<VideocontrolEvent>): Serializable
