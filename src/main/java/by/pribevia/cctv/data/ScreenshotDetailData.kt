/*
 * Holds a file list and a position index into that list.
 */
package by.pribevia.cctv.data

import java.io.File
import java.io.Serializable
import java.util.ArrayList

data class ScreenshotDetailData(
    var position: Int,
    var list : ArrayList<File>
) : Serializable
