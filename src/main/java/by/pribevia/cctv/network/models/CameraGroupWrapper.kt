/*
 * Pairs a mutable list of ChildCamera items with a string id.
 */
package by.pribevia.cctv.network.models

data class CameraGroupWrapper(
    var list: ArrayList<ChildCamera>,
    var id: String
)
