/*
 * Serializable pair of a read-only action string and a mutable child position.
 */
package by.pribevia.cctv.data

import java.io.Serializable

data class MarksPushData(
        val action: String,
        var childPosition: Int
        ):Serializable
