/*
 * Holds an id, untyped items, a count and a name, each with a default value.
 */
package by.pribevia.cctv.network.models

data class CreateGroupResponse(
    val id: Int = 0,
    val items: List<Any> = listOf(),
    val items_count: Int = 0,
    val name: String = ""
)
