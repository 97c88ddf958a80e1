/*
 * Wraps a non-nullable list of status strings; equality compares the whole list.
 */
package by.pribevia.cctv.network.models

data class Errors(
    val status: List<String>
)
