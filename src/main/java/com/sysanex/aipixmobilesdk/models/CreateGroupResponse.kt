/*
 * Result for a created group with an id, a name, an item count and an untyped item list. Gson maps
 * it from JSON, and it is Serializable rather than Parcelable.
 */
package com.sysanex.aipixmobilesdk.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CreateGroupResponse(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("items")
    val items: List<Any?> = listOf(),
    @SerializedName("items_count")
    val items_count: Int = 0,
    @SerializedName("name")
    val name: String = ""
) : Serializable
