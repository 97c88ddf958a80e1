/*
 * Gson model carrying an arbitrary JSON tree, a language code that defaults to "ru", and an
 * optional revision number.
 */
package com.sysanex.aipixmobilesdk.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class Translations (
    @SerializedName("json")
    var json: JsonElement?,
    @SerializedName("language")
    val language: String = "ru",
    @SerializedName("revision")
    val revision: Int?
)
