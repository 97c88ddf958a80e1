/*
 * Pairs a mutable list of child cameras with a string id.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera

data class CameraGroupWrapper(var list: ArrayList<VideocontrolChildCamera>, var id:String){
}
