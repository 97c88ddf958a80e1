/*
 * Keeps one process-wide Pusher client for the service's socket and turns its messages into values
 * on shared LiveData and stream holders. Builder stores the connection settings and drops any
 * earlier client. onConnect builds the client from socketUrl, starts the connection and subscribes
 * both private channels, and onDisconnect tears it down. Each message goes through channelListener
 * to handle, which routes it by type. Exceptions thrown while handling are dropped, and connection
 * errors are posted to socketErrorEvent.
 */
package com.sysanex.aipixmobilesdk.socket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.sysanex.aipixmobilesdk.models.IntercomPush
import com.sysanex.aipixmobilesdk.models.IntercomPushEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.socket.custom.DataUrlArchiveEvent
import com.sysanex.aipixmobilesdk.socket.custom.DataX
import com.sysanex.aipixmobilesdk.socket.custom.IntercomData
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.IntercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.LogoutEvent
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEvent
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEventMark
import com.sysanex.aipixmobilesdk.socket.custom.VisitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.VisitorSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.dataUrlArchiveEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomPushEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.logoutEvent
import com.sysanex.aipixmobilesdk.socket.custom.socketErrorEvent
import com.sysanex.aipixmobilesdk.socket.custom.updatedMainEvents
import com.sysanex.aipixmobilesdk.socket.custom.updatedMarkEvents
import com.sysanex.aipixmobilesdk.socket.custom.visitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.visitorSocketEvent
import java.net.URI

/**
 * Takes the message and does nothing with it, so the print calls in this file produce no output.
 */
public fun print(message: String) {
}

/**
 * Queues null as the stored value so that a later observer does not receive the old one, then
 * detaches every observer bound to the given owner.
 */
public fun <T> MutableLiveData<T>.removeLD(viewLifecycleOwner: LifecycleOwner) {
    postValue(null)
    removeObservers(viewLifecycleOwner)
}

public const val BEARER = "Bearer "
public const val AUTHORIZATION = "Authorization"
public const val WS_URL_ERROR = "wsurl_error"
public const val LOST_TIMEOUT = 25
/**
 * The activity timeout is 25 * 1000 = 25000 ms of silence before the client pings.
 */
public const val PING_TIMEOUT : Long = 25 * 1000
/**
 * Half of the ping timeout: 25000 / 2 = 12500 ms to wait for a pong.
 */
public const val PONG_TIMEOUT : Long = (PING_TIMEOUT.toDouble() / 2).toLong()
/**
 * Appended directly to baseUrl, so baseUrl needs a trailing slash; a base ending in api/ gives
 * api/broadcasting/auth.
 */
public const val BROADCASTING_AUTH = "broadcasting/auth"

/**
 * The service's socket (Pusher protocol): the private channels private-user.{userId} and
 * private-token.{accessTokenId}, authorised at {baseUrl}broadcasting/auth with the user's token.
 * A message is {"subject", "data": {"type", "data"}}; each type goes to its holder in socket.custom.
 */
object PusherApi {
    /**
     * These fields are shared by createPusher, onConnect and the channel names, and Builder writes
     * all of them.
     */
    var baseUrl: String = ""
    var userToken: String = ""
    var socketUrl: String = ""
    var userId: String = ""
    var accessTokenId: String = ""
    var appKey: String = "key"

    /**
     * The setter's JVM name avoids a clash with setNeedReconnectSocket, which has the same
     * signature that the property setter would get.
     */
    @set:JvmName("needReconnectSocketValue")
    var needReconnectSocket: Boolean = false

    fun setNeedReconnectSocket(value: Boolean) {
        needReconnectSocket = value
    }

    /**
     * Set by Builder, cleared by onDisconnect.
     */
    @get:JvmName("instanceValue")
    var instance: PusherApi? = null

    /**
     * The getter's JvmName above frees this name on the JVM; both return the same field.
     */
    fun getInstance(): PusherApi? = instance

    /**
     * Created lazily by onConnect and set to null by onDisconnect.
     */
    var pusher: Pusher? = null

    /**
     * Run after an intercom cancel message has been forwarded.
     */
    private var actionRing: (() -> Unit)? = null
    private val gson = Gson()

    fun setActionRing(action: () -> Unit) {
        actionRing = action
    }

    /**
     * Disconnects first, so a client made with old settings or channels cannot outlive the new
     * ones. It does not connect; onConnect must follow. A null token is stored as empty, which
     * makes onConnect return early.
     */
    fun Builder(baseUrl: String, socketUrl: String, appKey: String, token: String?, userId: String, accessTokenId: String) {
        onDisconnect()
        this.baseUrl = baseUrl
        this.socketUrl = socketUrl
        this.appKey = appKey
        this.userToken = token ?: ""
        this.userId = userId
        this.accessTokenId = accessTokenId
        instance = this
    }

    /**
     * Connects and subscribes once; with no token or socket url there is nothing to connect to.
     */
    fun onConnect() {
        if (userToken.isEmpty() || socketUrl.isEmpty()) return
        // Reuses the current client or builds one; a socketUrl that fails to parse yields null and
        // ends the call.
        val current = pusher ?: createPusher()?.also { pusher = it } ?: return
        if (current.connection.state == ConnectionState.CONNECTED || current.connection.state == ConnectionState.CONNECTING) return
        current.connect(connectionListener, ConnectionState.ALL)
        // Both channels are subscribed together, so checking the user channel is enough to stop a
        // reconnect of the same client from subscribing them again. The user channel carries
        // USER_PUSH and INTERCOM_PUSH, and the token channel carries TOKEN_PUSH.
        if (current.getPrivateChannel("private-user.$userId") == null) {
            current.subscribePrivate("private-user.$userId", channelListener, USER_PUSH, INTERCOM_PUSH)
            current.subscribePrivate("private-token.$accessTokenId", channelListener, TOKEN_PUSH)
        }
    }

    /**
     * Also clears instance, so getInstance returns null until Builder runs again.
     */
    fun onDisconnect() {
        pusher?.disconnect()
        pusher = null
        instance = null
    }

    private fun createPusher(): Pusher? {
        val uri = try {
            URI(socketUrl.trim())
        } catch (e: Exception) {
            socketErrorEvent.postValue(WS_URL_ERROR)
            return null
        }
        val encrypted = uri.scheme.equals("wss", true) || uri.scheme.equals("https", true)
        val port = if (uri.port > 0) uri.port else if (encrypted) 443 else 80
        val authorizer = HttpAuthorizer("$baseUrl$BROADCASTING_AUTH")
        // The auth endpoint receives Authorization: Bearer followed by the user token when it
        // signs each private channel.
        authorizer.setHeaders(mapOf(AUTHORIZATION to "$BEARER$userToken"))
        val options = PusherOptions()
            .setHost(uri.host)
            .setWsPort(port)
            .setWssPort(port)
            .setUseTLS(encrypted)
            .setActivityTimeout(PING_TIMEOUT)
            .setPongTimeout(PONG_TIMEOUT)
            .setAuthorizer(authorizer)
        return Pusher(appKey, options)
    }

    private val connectionListener = object : ConnectionEventListener {
        override fun onConnectionStateChange(change: ConnectionStateChange) {
            print("socket ${change.previousState} -> ${change.currentState}")
        }

        override fun onError(message: String?, code: String?, e: Exception?) {
            print("socket error $message $code")
            // Every connection error is reported with the same code as an unparsable URL.
            socketErrorEvent.postValue(WS_URL_ERROR)
        }
    }

    private val channelListener = object : PrivateChannelEventListener {
        override fun onEvent(event: PusherEvent) {
            // A malformed message is caught here, so one bad payload does not break the listener.
            try {
                handle(event.eventName, event.data)
            } catch (e: Exception) {
                print("socket message dropped: ${e.message}")
            }
        }

        override fun onSubscriptionSucceeded(channelName: String?) {
            print("subscribed $channelName")
        }

        override fun onAuthenticationFailure(message: String?, e: Exception?) {
            print("socket auth failed $message")
        }
    }

    /**
     * Runs on the Pusher client's thread, which is why results go out through postValue. A message
     * missing data or type throws, and onEvent catches it. A type matched by no branch is ignored.
     */
    private fun handle(eventName: String, json: String) {
        // Notification pushes are not wrapped in the subject/data envelope, so the whole JSON is
        // parsed as IntercomPush.
        if (eventName == INTERCOM_PUSH) {
            intercomPushEvent.postValue(IntercomPushEvent(gson.fromJson(json, IntercomPush::class.java)))
            return
        }
        // For example, {"subject":"s","data":{"type":"cameras_updated","data":{...}}} gives type
        // cameras_updated, and its inner data is parsed as DataX.
        val message = gson.fromJson(json, JsonObject::class.java)
        val body = message.getAsJsonObject("data")
        val type = body.get("type").asString
        val data = body.get("data")
        when (type) {
            "logout" -> logoutEvent.postValue(LogoutEvent(message.get("subject")?.asString))
            CAMERAS_UPDATED -> updatedMainEvents.postValue(UpdateEvent(type, data?.let { gson.fromJson(it, DataX::class.java) }))
            PERMISSIONS_UPDATED, GROUPS_UPDATED, CAMERA_GROUPS_SYNCED -> updatedMainEvents.postValue(UpdateEvent(type))
            MARK_CREATED, MARK_UPDATED, MARK_DELETED ->
                updatedMarkEvents.postValue(UpdateEventMark(type, data?.let { gson.fromJson(it, VideocontrolEvent::class.java) }))
            ARCHIVE_GENERATED -> dataUrlArchiveEvent.postValue(gson.fromJson(data, DataUrlArchiveEvent::class.java))
            // These intercom types parse the whole body, type included, rather than only the inner
            // data.
            INTERCOM_ADD, INTERCOM_STORE, INTERCOM_DELETE, INTERCOM_UPDATE, INTERCOM_RENAME ->
                intercomSocketEvent.postValue(gson.fromJson(body, IntercomSocketEvent::class.java))
            INTERCOM_CODE_STORE, INTERCOM_CODE_DELETE ->
                visitorSocketEvent.postValue(gson.fromJson(body, VisitorSocketEvent::class.java))
            INTERCOM_CALL_STORE, INTERCOM_CALL_DELETE ->
                visitHistorySocketEvent.postValue(gson.fromJson(body, VisitHistorySocketEvent::class.java))
            // Cancel goes to a stream through onNext rather than to LiveData, and then runs the
            // ring action if one is set.
            INTERCOM_CANCEL -> {
                intercomEvent.onNext(IntercomEvent(gson.fromJson(data, IntercomData::class.java), type))
                actionRing?.invoke()
            }
        }
    }
}
