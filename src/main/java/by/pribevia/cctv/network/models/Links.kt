/*
 * First and last default to empty; next and prev are required, untyped Any values.
 */
package by.pribevia.cctv.network.models

data class Links(
    val first: String = "",
    val last: String = "",
    val next: Any,
    val prev: Any
)
