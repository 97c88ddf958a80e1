/*
 * Pairs a stream URL with a fallback URL; both are nullable and default to null.
 */
package by.pribevia.cctv.network.models

data class StreamsResponse (
    val fallback_url: String? = null,
    val url: String? = null
)
