/*
 * Holds translation JSON with its revision; language defaults to "ru", and json can be replaced
 * later.
 */
package by.pribevia.cctv.network.models

import com.google.gson.JsonElement

data class Translations(
    var json: JsonElement?,
    val language: String = "ru",
    val revision: Int?
)
