/*
 * Paging fields for page numbers, item range, size and path, each defaulting to zero or empty.
 */
package by.pribevia.cctv.network.models

data class Meta(
    val current_page: Int = 0,
    val from: Int = 0,
    val last_page: Int = 0,
    val path: String = "",
    val per_page: Int = 0,
    val to: Int = 0,
    val total: Int = 0
)
