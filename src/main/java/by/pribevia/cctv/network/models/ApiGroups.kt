/*
 * Describes a named group with its id, items and an item count.
 */
package by.pribevia.cctv.network.models

data class ApiGroups(
    val id: Int,
    val items: List<ItemGroups>,
    val items_count: Int,
    val name: String
)
