/*
 * Wraps one required, mutable ArrayList of integer groups, with no default.
 */
package by.pribevia.cctv.network.models

data class GroupSyncRequest(
    val groups: ArrayList<Int>
)
