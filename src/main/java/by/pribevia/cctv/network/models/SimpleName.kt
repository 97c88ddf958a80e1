/*
 * Holds a single mutable name string.
 */
package by.pribevia.cctv.network.models

data class SimpleName(
    var name: String
)
