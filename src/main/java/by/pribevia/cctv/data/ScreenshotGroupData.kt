/*
 * Groups a file list under a date kept as a plain String.
 */
package by.pribevia.cctv.data

import java.io.File
import java.io.Serializable
import java.util.ArrayList

data class ScreenshotGroupData(
    var date : String,
    var list : ArrayList<File>
) : Serializable
