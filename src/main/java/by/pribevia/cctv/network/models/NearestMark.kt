/*
 * Wraps exactly one Mark under a mark property, adding one nesting level.
 */
package by.pribevia.cctv.network.models

data class NearestMark(
    val mark: Mark
)
