package com.sysanex.aipixmobilesdk.models

import com.google.gson.annotations.SerializedName

/**
 * Body of POST api/v1/token. captcha and key are sent once the server asks for a captcha.
 */
data class LoginRequest(
    @SerializedName("login") val login: String,
    @SerializedName("password") val password: String,
    @SerializedName("session_id") val session_id: String?,
    @SerializedName("captcha") val captcha: String? = null,
    @SerializedName("key") val key: String? = null
)
