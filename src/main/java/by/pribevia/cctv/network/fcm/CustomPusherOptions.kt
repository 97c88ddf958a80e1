/*
 * Pusher options that build the wss URL from the app's socketUrl and socketPort when hasEncrypted
 * is true, and otherwise defer to the library.
 */
package by.pribevia.cctv.network.fcm

import by.pribevia.cctv.network.socketPort
import by.pribevia.cctv.network.socketUrl

import com.pusher.client.PusherOptions

/**
 * Option for pusher listener
 **/
class CustomPusherOptions(private val hasEncrypted: Boolean) : PusherOptions() {
    var prefix: String? = null

    override fun buildUrl(apiKey: String): String {

        val uri = String.format(
                "%s://%s:%s/%sapp/%s%s",
                "wss",
                socketUrl,
                socketPort,
                if (prefix != null) prefix + "/" else "",
                apiKey,
                URI_SUFFIX
        )
        return if (hasEncrypted) uri
        else {
            super.buildUrl(apiKey)
        }
    }

    companion object {
        var URI_SUFFIX = "?client=java-client&protocol=5&version=${PusherOptions.LIB_VERSION}"
    }

}
