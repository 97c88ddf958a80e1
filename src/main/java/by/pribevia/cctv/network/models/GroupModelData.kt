/*
 * Serializable pair of a ChildCamera and an isGroup flag; ChildCamera is itself Serializable.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class GroupModelData(
    var child : ChildCamera,
    var isGroup : Boolean
) : Serializable
