/*
 * Holds header names, relative endpoint paths, timeouts and client identifiers for the network
 * layer, and derives the REST base URL and the WebSocket host, port and scheme. In the white-label
 * flavor each getter reads the profile's api_url or socket_url, falling back to the built-in
 * default when the profile or field is null; other flavors always use the defaults. Nothing is
 * cached, so each call reflects the current profile.
 */
package by.pribevia.cctv.network

import by.pribevia.cctv.BuildConfig
import by.pribevia.cctv.profileStorage

const val CONTENT_TYPE = "Content-Type"
const val AUTHORIZATION = "Authorization"
const val APP_JSON = "application/json"
const val BEARER = "Bearer "
const val ACCEPT = "Accept"
const val HL = "hl"
const val HTTP = "http"
const val ID = "id"
const val SLASH = "/"
const val DEFAULT_PORT = "443"
const val BROADCASTING_AUTH = "broadcasting/auth"
const val WS_URL = "wsurl"
const val CAMERA = "camera"
const val MARKS = "marks"
const val STREAMS = "cameras/{id}/streams"
const val ARCHIVE_PREVIEW_LIVE = "cameras/{id}/archive/preview/live"
const val ARCHIVE_PREVIEW = "cameras/{id}/archive/preview"
const val ARCHIVE = "cameras/{id}/streams/archive"
const val DICTIONARY = "dictionary"
const val GROUPS_ID = "groups/{id}"
const val GROUPS = "groups"
const val FLAT_REE = "users/flat-tree"
const val CAMERA_ID = "cameras/{id}"
const val CAMERA_ID_MARKS = "cameras/{id}/marks"
const val CAMERA_ID_MARKS_CREATE = "cameras/{id}/marks"
const val CAMERA_ID_MARKS_UPDATE = "cameras/{cameraId}/marks/{markId}"
const val CAMERA_ID_MARKS_DELETE = "cameras/{cameraId}/marks/{markId}"
const val USER_SELF = "users/self"
const val PASSWORD = "users/self"
const val DEVICE_GUEST = "device-guest"
const val DEVICE_USER = "device-user"
const val CAMERA_NEAREST_MARK = "cameras/{id}/marks/rewind"
const val FAVORITES = "cameras/favorites"
const val CRUD_FAVORITES = "cameras/{camera}/favorites"
const val SESSIONS = "sessions"
const val SESSIONS_ID = "sessions/{id}"
const val WS_URL_ERROR = "wsurl_error"
const val STATICS = "static"
const val GROUPS_SYNC = "cameras/{id}/sync-groups"
const val EXTERNAL_AUTH_URL = "external/auth/url"
const val EXTERNAL_AUTH_CALLBACK = "external/auth/callback"
const val CAMERAS_MOVE = "cameras/{id}/move"
const val CAMERAS_MOVE_HOME = "cameras/{id}/move/home"
const val CAMERA_RENAME = "cameras/{camera}/rename"
const val ISSUES_CAMERAS = "issues/{issue_key}/cameras/{id}"
const val KEY = "issue_key"
const val TOKEN = "token"
const val LOGOUT = "logout"

const val TIMEOUT_CONNECT = 60_000
const val TIMEOUT_READ = 30_000

const val USER_AGENT = "User-Agent"
const val VERSION_NAME = "2.1.0"
const val VERSION_CODE_MAJOR = "4"
const val VERSION_CODE_MINOR = "0"
const val VERSION_CODE_OLD = "v.2.0-beta"


const val X_CLIENT_KEY = "X-Client"
const val X_CLIENT_VALUE = "android-cctv"
const val X_UUID = "X-UUID"

private const val BASE_URL = "https://camera-service.example/api/v4/"
private const val DEFAULT_SOCKET_URL = "wss://camera-service.example:443"

// Only the "navekscreen" flavor takes its server addresses from the user profile
private val WHITE_LABEL: Boolean
    get() = BuildConfig.FLAVOR == "navekscreen"

val baseUrl: String
    get() = getValidatedUrl()

fun getValidatedUrl(): String {
    var url = if (WHITE_LABEL) {
        profileStorage.profile?.api_url ?: BASE_URL
    } else {
        BASE_URL
    }
    if (!url.endsWith("/")) url = "$url/"
    return url
}

fun getSocketUrl(): String {
    val socketUrl = if (WHITE_LABEL) {
        profileStorage.profile?.socket_url
            ?: DEFAULT_SOCKET_URL
    } else {
        DEFAULT_SOCKET_URL
    }
    return parseSocketUrl(socketUrl)
}

fun parseSocketUrl(name: String):String{
    try {
        var url = name.split("://").last()
        url = when {
            url.contains(":") -> url.split(":").first()
            url.contains("/") -> url.split("/").first()
            else -> url
        }
        return url
    } catch (e: Exception) {
        e.message
    }
    // Reached only when parsing throws, which yields an empty host.
    return ""
}

fun getSocketPort(): String {
    val socketUrl = if (WHITE_LABEL) {
        profileStorage.profile?.socket_url
            ?: DEFAULT_SOCKET_URL
    } else {
        DEFAULT_SOCKET_URL
    }
    return parseSocketPort(socketUrl)
}

fun parseSocketPort(name: String): String{
    try {
        val url = name.split("://").last()
        var port = when {
            url.contains(":") -> url.split(":").last()
            else -> DEFAULT_PORT
        }
        port = when {
            port.contains("/") -> port.split("/").first()
            else -> port
        }
        return port
    } catch (e: Exception) {
        e.message
    }
    return DEFAULT_PORT
}

/**
 * Returns the configured socket URL unparsed, with scheme and path included, which
 * getSocketEncrypted inspects.
 */
fun getSocketUrlFull(): String {
    return if (WHITE_LABEL) {
        profileStorage.profile?.socket_url
            ?: DEFAULT_SOCKET_URL
    } else {
        DEFAULT_SOCKET_URL
    }
}

/**
 * True for "wss" URLs such as the default; a "ws" or schemeless value gives false.
 */
fun getSocketEncrypted(): Boolean{
    return getSocketUrlFull().startsWith("wss")
}
