/*
 * Wraps a preview string, which defaults to empty when constructed without one.
 */
package by.pribevia.cctv.network.models

data class UrlPreviewResponse(
    val preview: String = ""
)
