/*
 * Pairs a required name with a mutable ArrayList of integer items.
 */
package by.pribevia.cctv.network.models

data class GroupPutRequest(
    val name: String,
    val items: ArrayList<Int>
)
