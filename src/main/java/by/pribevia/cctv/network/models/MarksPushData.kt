/*
 * Serializable holder pairing an action string with a mutable child position index.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class MarksPushData(
    val action: String,
    var childPosition: Int
): Serializable
