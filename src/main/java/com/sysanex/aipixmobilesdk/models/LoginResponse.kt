package com.sysanex.aipixmobilesdk.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of a login. On 419 (session limit) the body holds the active sessions and the key that a
 * session deletion must carry.
 */
data class LoginResponse(
    @SerializedName("access_token") val access_token: String?,
    @SerializedName("user") val user: VideocontrolUser?,
    @SerializedName("sessions") val sessions: ArrayList<VideocontrolSession>?,
    @SerializedName("key") val key: String?,
    @SerializedName("message") val message: String?
)

/**
 * A 419 login answer with the credentials that the session screen logs in with again.
 */
data class LoginResponseWrapper(
    val response: LoginResponse?,
    val login: String?,
    val password: String?
)
