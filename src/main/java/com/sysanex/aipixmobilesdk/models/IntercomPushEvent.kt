package com.sysanex.aipixmobilesdk.models

import com.google.gson.annotations.SerializedName

/**
 * An intercom notification of the socket: the activation of an added intercom or its error.
 */
data class IntercomPushEvent(
    @SerializedName("push") val push: IntercomPush
)

data class IntercomPush(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String?,
    @SerializedName("intercom") val intercom: VideocontrolIntercom,
    @SerializedName("error") val error: String? = null
)
