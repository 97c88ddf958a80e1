/*
 * Keeps one Pusher websocket connection for the signed-in user and turns its events into EventBus
 * posts. initSocket reads the stored token, builds connection options from the socket settings and
 * puts a bearer header on the authorizer that private channels need. It then connects and
 * subscribes to a token channel and a user channel, with this object as their listener. Pusher
 * calls onEvent, which passes each non-null event to handleIncommingMessages; that handler reads
 * data.type and the top-level subject and posts a LogoutEvent, UpdateEvent or UpdateEventMark. The
 * pusher, channel and channelUser fields hold state between calls, and onDisconnect closes
 * whatever connection initSocket opened.
 */
package by.pribevia.cctv.network.fcm

import android.util.ArrayMap
import android.util.Log
import by.pribevia.cctv.network.baseUrl
import com.sysanex.aipixmobilesdk.socket.custom.DataX
import by.pribevia.cctv.network.bus.LogoutEvent
import by.pribevia.cctv.network.bus.SocketErrorEvent
import by.pribevia.cctv.network.bus.UpdateEvent
import by.pribevia.cctv.network.bus.UpdateEventMark
import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.network.socketEncrypted
import by.pribevia.cctv.network.socketPort
import by.pribevia.cctv.network.socketUrl
import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pusher.client.Pusher
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object PusherSocket : PrivateChannelEventListener {
    internal val TAG: String = PusherSocket::class.java.simpleName
    /**
     * The date pattern (year-month-day, then hour:minute:second) applies when DataX and Mark
     * payloads are parsed, so their date fields must follow it.
     */
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

    // Declare a new Pusher instance
    private var pusher: Pusher? = null

    // Channel instance for the message
    private var channel: PrivateChannel? = null
    /**
     * channel holds the token channel and channelUser the user channel; each initSocket call
     * overwrites both.
     */
    private var channelUser: PrivateChannel? = null

    /**
     * Expects a payload shaped like {"subject": ..., "data": {"type": ..., "data": ...}}. The
     * outer catch absorbs any parse error, so a malformed message posts nothing. Because subject
     * is read before branching, a message without it is dropped even when its type is known.
     */
    private val handleIncommingMessages: (PusherEvent) -> Unit = { args ->
        lateinit var jsonObject: JSONObject
        lateinit var string: String
        try {
            val data = args.getData()
            Log.d("subscribePrivate", data.toString())
            val data1 = JSONObject(data)
            jsonObject = data1.getJSONObject("data")
            string = jsonObject.getString("type")

            val string1 = data1.getString("subject")
            Log.d(TAG, string)
            // A type that matches no branch posts nothing.
            when {
                string.equals(TYPE_LOGOUT, ignoreCase = true) -> {
                    EventBus.getDefault().post(LogoutEvent(string1))
                }
                string.equals(PERMISSIONS_UPDATED, ignoreCase = true) -> {
                    EventBus.getDefault().post(UpdateEvent(string))
                }
                string.equals(CAMERAS_UPDATED, ignoreCase = true) -> {
                    try {
                        // If the nested camera data is missing or fails to parse, an UpdateEvent
                        // without a camera is still posted, so subscribers learn of the change
                        // either way.
                        val data2 = jsonObject.getString("data")
                        val camera = gson.fromJson<DataX>(data2, DataX::class.java)
                        EventBus.getDefault().post(UpdateEvent(string, camera))
                    } catch (e: Exception) {
                        e.message
                        EventBus.getDefault().post(UpdateEvent(string))
                    }
                }
                string.equals(GROUPS_UPDATED, ignoreCase = true) ||
                        string.equals(CAMERA_GROUPS_SYNCED, ignoreCase = true) -> {
                    EventBus.getDefault().post(UpdateEvent(string))
                }

                // The three mark branches run the same steps. Only the event name passed to
                // UpdateEventMark tells subscribers whether the mark was updated, created or
                // deleted.
                string.equals(MARK_UPDATED, ignoreCase = true) -> {
                    try {
                        val data2 = jsonObject.getString("data")
                        val mark = gson.fromJson<Mark>(data2, Mark::class.java)
                        EventBus.getDefault().post(UpdateEventMark(string, mark))
                    } catch (e: Exception) {
                        e.message
                        EventBus.getDefault().post(UpdateEventMark(string))
                    }
                }
                string.equals(MARK_CREATED, ignoreCase = true) -> {
                    try {
                        val data2 = jsonObject.getString("data")
                        val mark = gson.fromJson<Mark>(data2, Mark::class.java)
                        EventBus.getDefault().post(UpdateEventMark(string, mark))
                    } catch (e: Exception) {
                        e.message
                        EventBus.getDefault().post(UpdateEventMark(string))
                    }
                }

                string.equals(MARK_DELETED, ignoreCase = true) -> {
                    try {
                        val data2 = jsonObject.getString("data")
                        val mark = gson.fromJson<Mark>(data2, Mark::class.java)
                        EventBus.getDefault().post(UpdateEventMark(string, mark))
                    } catch (e: Exception) {
                        e.message
                        EventBus.getDefault().post(UpdateEventMark(string))
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    var instance: PusherSocket? = null

    /**
     * With a null or empty token this returns before connecting, so it must run after the token
     * has been stored. instance is set even in that case.
     */
    fun initSocket() {
        instance = this
        val token = userStorage.token
        if (token == null || token.isEmpty()) {
            return
        }
        try {

            Log.d("subscribePrivate", "SOCKET_ENCRYPTED = " + socketEncrypted)
            val options = CustomPusherOptions(socketEncrypted)
            options.setEncrypted(socketEncrypted)
            options.setPrefix("ws")
            options.buildUrl("key")
            options.setHost(socketUrl)

            // A socketPort that is not numeric throws NumberFormatException here; the outer catch
            // logs it and no connection is made.
            options.setWsPort(socketPort.toInt())

            // Private-channel subscriptions are authorized by a request to baseUrl plus
            // "broadcasting/auth" that carries the user's bearer token.
            val authorizer = HttpAuthorizer("${baseUrl}broadcasting/auth")
            val authHeader = "Bearer ${userStorage.token}"
            var headers: ArrayMap<String, String> = ArrayMap()
            headers.put("Authorization", authHeader)
            authorizer.setHeaders(headers)
            options.setAuthorizer(authorizer)
            pusher = Pusher(
                "key",
                options
            )
            // Registering for ConnectionState.ALL logs every state change. Errors post a
            // SocketErrorEvent only while prefs.isNeedShowCheckSocket is true.
            pusher?.connect(object : ConnectionEventListener {
                override fun onConnectionStateChange(change: ConnectionStateChange) {
                    Log.d("subscribePrivate", "State changed to " + change.currentState + " from " + change.previousState)
                }

                override fun onError(message: String?, code: String?, e: Exception?) {
                    Log.d("subscribePrivate", "There was a problem connecting!")
                    if (prefs.isNeedShowCheckSocket){
                        EventBus.getDefault().post(SocketErrorEvent("wsurl_error"))
                    }
                }
            }, ConnectionState.ALL)

            // Channel names end in the user's access-token id or user id; for example, id 42 gives
            // "private-user.42".
            val tokenId = "private-token." + userStorage.userData?.access_token_id
            val userId = "private-user." + userStorage.userData?.id
            channel = pusher?.subscribePrivate(
                tokenId, this, TOKEN_PUSH
            )
            channelUser = pusher?.subscribePrivate(
                userId, this, USER_PUSH
            )
        } catch (e: Exception) {
            // Any failure during setup is only logged, so pusher may be left set, left null, or
            // partly connected.
            Log.e(TAG, "Socket setup failed", e)
        }
    }

    /**
     * Reconnecting re-runs the full setup, building a new Pusher and new subscriptions.
     */
    fun onConnect() {
        initSocket()
    }

    /**
     * Clears instance but keeps the pusher and channel references until initSocket replaces them.
     */
    fun onDisconnect() {
        pusher?.disconnect()
        instance = null
    }

    /**
     * A successful subscription needs no action here.
     */
    override fun onSubscriptionSucceeded(channelName: String?) {}

    /**
     * Null events are ignored.
     */
    override fun onEvent(event: PusherEvent?) {
        event?.let {
            handleIncommingMessages(it)
        }
    }

    /**
     * Authentication failures are ignored here; only the connection listener's onError reports
     * problems.
     */
    override fun onAuthenticationFailure(message: String?, e: Exception?) {}
}
