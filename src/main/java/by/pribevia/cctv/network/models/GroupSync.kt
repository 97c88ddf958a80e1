/*
 * Wraps a single type string that defaults to empty when omitted.
 */
package by.pribevia.cctv.network.models

data class GroupSync(
    val type: String = ""
)
