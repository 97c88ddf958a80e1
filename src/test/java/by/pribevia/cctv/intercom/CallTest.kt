/*
 * Tests the intercom call flow, starting from a push that MessagingService handles. The push posts
 * the call notification, which leads to IntercomCallingActivity, where answering, muting, the
 * speakerphone and the door act on audio and on the server. ring() makes the server start a call
 * on intercom 1, delivers the ring push and waits for notification 112, which each test then
 * inspects or acts on. Call status is read back from the server through status(), so each step is
 * checked where the server records it.
 */
package by.pribevia.cctv.intercom

import android.Manifest
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.network.NotificationService
import by.pribevia.cctv.ui.intercom.call.IntercomCallingActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Intercom pushes, the call notification and the call screen. */
class CallTest : MainScreenTest() {

    /**
     * Getters, so each use reads the current application and its notification shadow.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun push(type: String, id: Int) {
        // The server supplies the push data as string pairs, which are put into a Bundle for
        // RemoteMessage.
        val bundle = Bundle().apply { server.pushData(type, id).forEach { (k, v) -> putString(k, v) } }
        // A fresh service instance is built for each push, and its handler is called directly.
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    }

    private fun status(callId: Int) = api("GET", "intercom/calls/$callId")["status"].asString

    /**
     * Everything a notification shows: the texts of its custom view inflated into a FrameLayout,
     * plus its title and text extras.
     */
    private fun shown(n: Notification) =
        texts(n.contentView?.apply(app, FrameLayout(app))) + listOfNotNull(n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT)).map { it.toString() }

    /** The ring push of a new call on intercom 1: the call notification that it posts. */
    private fun ring(): Pair<Int, Notification> {
        val callId = server.startIntercomCall(1)
        push("intercom_ring", callId)
        // The call notification is looked up under id 112.
        return callId to waitFor { notifications.getNotification(112) }
    }

    @Test
    fun ringPushShowsTheCallNotification() {
        signIn()
        val (callId, notification) = ring()
        assertTrue(shown(notification).toString(), "Подъезд 1" in shown(notification))
        // The full-screen intent opens the calling screen and carries the call id as a string
        // extra.
        val screen = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(IntercomCallingActivity::class.java.name, screen.component?.className)
        assertEquals(callId.toString(), screen.getStringExtra("CALL_ID"))
    }

    @Test
    fun acceptedCallIsTalkedAndTheDoorOpened() {
        signIn()
        // The microphone and SIP permissions are granted and the keyguard is locked before the
        // call screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val (callId, notification) = ring()
        // The call screen is built from the notification's own full-screen intent.
        val call = Robolectric.buildActivity(IntercomCallingActivity::class.java, shadowOf(notification.fullScreenIntent).savedIntent).setup().get()
        call.findViewById<View>(R.id.iv_answer_call).performClick()
        // Answering marks the call as started on the server and puts audio into communication
        // mode.
        waitFor { status(callId) == "started" }
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        waitFor { audio.mode == AudioManager.MODE_IN_COMMUNICATION }
        idle()
        // A second click on the same button now mutes the microphone.
        call.findViewById<View>(R.id.iv_answer_call).performClick()
        assertTrue(audio.isMicrophoneMute)
        call.findViewById<View>(R.id.iv_speakerphone).performClick()
        assertTrue(audio.isSpeakerphoneOn)
        call.findViewById<View>(R.id.iv_open_door).performClick()
        // Opening the door opens only intercom 1 on the server, then ends the call and closes the
        // screen.
        waitFor { server.openedDoors() == listOf(1) }
        waitFor { status(callId) == "ended" }
        waitFor { call.isFinishing }
    }

    @Test
    fun missedCallAndVisitorCodePushesAreShown() {
        signIn()
        val (callId, _) = ring()
        server.endIntercomCall(callId)
        // A missed push, sent after the server ended the call, shows a missed-call notification
        // and removes notification 112.
        push("intercom_missed", callId)
        waitFor { notifications.allNotifications.any { "Пропущенный звонок" in shown(it) } }
        assertTrue(notifications.getNotification(112) == null)
        push("intercom_delete_code", 1)
        // The visitor-code push shows the code's name and number together.
        waitFor { notifications.allNotifications.any { "Курьер: 48213" in shown(it) } }
    }

    @Test
    fun visitorCodePushDuringARingLeavesTheCallNotification() {
        signIn()
        ring()
        push("intercom_delete_code", 1)
        waitFor { notifications.allNotifications.any { "Курьер: 48213" in shown(it) } }
        // A code push during the ring leaves notification 112 in place, still showing the intercom
        // name.
        assertTrue("Подъезд 1" in shown(notifications.getNotification(112)))
    }

    @Test
    fun callIsDismissedFromTheNotification() {
        startMain()
        val (callId, notification) = ring()
        // Inflates the notification's custom view so that its dismiss button can be pressed.
        val view = notification.contentView.apply(app, FrameLayout(app))
        view.findViewById<View>(R.id.cancel_answer).performClick()
        val intent: Intent = waitFor { shadowOf(app).nextStartedService }
        // Robolectric records a started service instead of running it, so the test starts
        // NotificationService by hand with the captured intent.
        Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1)
        waitFor { status(callId) == "cancelled" }
        // The server records the call as cancelled, and the call notification is removed.
        waitFor { notifications.getNotification(112) == null }
    }
}
