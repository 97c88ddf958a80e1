/*
 * Serializable pair of a position and a list of files.
 */
package by.pribevia.cctv.network.models

import java.io.File
import java.io.Serializable
import java.util.ArrayList

data class ScreenshotDetailData(var position: Int, var list: ArrayList<File>):
    Serializable {
}
