package com.sysanex.aipixmobilesdk.socket.custom

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.annotations.SerializedName
import com.sysanex.aipixmobilesdk.models.IntercomPushEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.ArrayList

/**
 * What the socket (and the intercom pushes) hand to the screens. PusherApi posts to these from its
 * own thread.
 */
val intercomEvent: Subject<IntercomEvent> = PublishSubject.create<IntercomEvent>().toSerialized()
val updatedMainEvents = SocketEvent<UpdateEvent>()
val updatedMarkEvents = SocketEvent<UpdateEventMark>()
val logoutEvent = SocketEvent<LogoutEvent>()
val socketErrorEvent = SocketEvent<String>()
val dataUrlArchiveEvent = SocketEvent<DataUrlArchiveEvent>()
val intercomPushEvent = SocketEvent<IntercomPushEvent>()
val intercomSocketEvent = SocketEvent<IntercomSocketEvent>()
val visitorSocketEvent = SocketEvent<VisitorSocketEvent>()
val visitHistorySocketEvent = SocketEvent<VisitHistorySocketEvent>()

/**
 * A holder whose observers get only what is posted after they begin to observe, so a screen made
 * later (such as the main screen after a sign-out and a new sign-in) does not act on an old event.
 */
class SocketEvent<T> : MutableLiveData<T>() {
    private var posted = 0

    override fun setValue(value: T) {
        posted++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val seen = posted
        super.observe(owner) { if (posted > seen) observer.onChanged(it) }
    }
}

/**
 * An intercom call: a ring or missed push, or a cancel of the call.
 */
data class IntercomEvent(
    @SerializedName("data") val data: IntercomData,
    @SerializedName("type") val type: String?,
    @SerializedName("notification") val notification: PushNotification? = null
)

data class IntercomData(
    @SerializedName("id") val id: String?,
    @SerializedName("call_id") val call_id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("video_url") val video_url: String?,
    @SerializedName("call_created_at") val call_created_at: String?,
    @SerializedName("camera_id") val camera_id: String?
)

data class PushNotification(
    @SerializedName("title") val title: String?,
    @SerializedName("body") val body: String?
)

/**
 * A push of a visitor code that was used.
 */
data class PushCodeEvent(
    @SerializedName("data") val data: PushCodeVisitor,
    @SerializedName("type") val type: String?,
    @SerializedName("notification") val notification: PushNotification? = null
)

data class PushCodeVisitor(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("code") val code: String? = null
)

data class IntercomSocketEvent(
    @SerializedName("intercom") val intercom: VideocontrolIntercom?,
    @SerializedName("deleted_ids") val deleted_ids: ArrayList<Int>?,
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String
)

data class LogoutEvent(@SerializedName("subject") val subject: String?)

data class DataUrlArchiveEvent(@SerializedName("url") val url: String?)
