/*
 * Pairs a list of all files with a separate list of checked files.
 */
package by.pribevia.cctv.data

import java.io.File
import java.io.Serializable
import java.util.ArrayList

data class ScreenshotDeleteData(
    var listAllFiles: ArrayList<File>,
    var listCheckedFiles: ArrayList<File>
    ) : Serializable
