package com.sysanex.aipixmobilesdk.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the DELETE requests for intercoms, visitor codes and call history.
 */
data class IntercomsDeleteData(
    @SerializedName("ids") val ids: ArrayList<Int>
)
