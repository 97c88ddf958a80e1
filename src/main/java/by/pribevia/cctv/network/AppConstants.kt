/*
 * Resolves network settings from the build flavor and the stored profile: the base API URL, the
 * socket URL and the app key, plus a helper that cuts a URL down to its host. The getters read
 * profile storage on every access, so they follow profile changes.
 */
package by.pribevia.cctv.network

import by.pribevia.cctv.BuildConfig
import by.pribevia.cctv.getProfileStorage

const val HTTP = "http"

const val DELETE = "DELETE"

const val SLASH = "/"

const val VERSION_NAME = "23.04.0.1"

val baseUrl: String
    get() {
        return getValidatedUrl()
    }

/**
 * Only these flavors take their API URL from the profile; every other flavor uses the fixed URL.
 */
fun isCentralApp(): Boolean = BuildConfig.FLAVOR == "aipix" ||
        BuildConfig.FLAVOR == "aipix_huawei" ||
        BuildConfig.FLAVOR == "aivp" ||
        BuildConfig.FLAVOR == "aivp_huawei" ||
        BuildConfig.FLAVOR == "labns"

val socketUrlFull: String
    get() = if (getProfileStorage().profile?.socket_url.isNullOrEmpty()) "" else getProfileStorage().profile?.socket_url!!

/**
 * A null or empty app_key yields "key".
 */
val appKeyFull: String
    get() = if (getProfileStorage().profile?.app_key.isNullOrEmpty()) "key" else getProfileStorage().profile?.app_key!!

fun parseSocketUrl(name: String): String {
    return try {
        var socketUrlParsed = name.split("://").last()
        socketUrlParsed = if (socketUrlParsed.contains(":")) {
            socketUrlParsed.split(":").first()
        } else if (socketUrlParsed.contains("/")) {
            socketUrlParsed.split("/").first()
        } else {
            socketUrlParsed
        }
        socketUrlParsed
    } catch (e: Exception) {
        e.message
        ""
    }
}

fun getValidatedUrl(): String {

    val apiUrl = if (isCentralApp()) {
        // A null or empty api_url falls back to the default.
        getProfileStorage().profile?.api_url?.takeIf { it.isNotEmpty() } ?: "https://cams.example/"
    } else {
        //для приватных версий базовый url берется не из бэкенда

        "https://cams.example/"

    }
    return if (apiUrl.endsWith(SLASH)) {
        apiUrl
    } else {
        "$apiUrl$SLASH"
    }


}
