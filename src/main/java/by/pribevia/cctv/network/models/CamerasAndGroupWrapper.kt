/*
 * Pairs a list of ChildCamera entries with one separate ChildCamera in group; not Serializable.
 */
package by.pribevia.cctv.network.models

data class CamerasAndGroupWrapper (
    var list : ArrayList<ChildCamera>,
    var group : ChildCamera
)
