/*
 * Describes one item with its group, status, streams and services; fields typed Any leave their
 * shape open, so callers must cast them before use.
 */
package by.pribevia.cctv.network.models

data class ItemGroups(
    val billing_id: Any,
    val created_at: String,
    val full_address: Any,
    val group: String,
    val group_id: Int,
    val has_sound: Boolean,
    val id: Int,
    val is_favorite: Boolean,
    val name: String,
    val pretty_name: String,
    val pretty_text: Any,
    val services: Services,
    val short_address: Any,
    val start_at: String,
    val status: String,
    val streams: List<Stream>,
    val type: String
)
