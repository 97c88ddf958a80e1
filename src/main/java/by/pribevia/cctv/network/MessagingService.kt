/*
 * Firebase messaging service that turns incoming pushes into intercom actions handled by
 * MainMessagingService and sends new FCM tokens to the server. On creation it sets Wi-Fi never to
 * sleep, takes a partial wake lock and registers a connectivity receiver. It releases the receiver
 * and the lock on destroy. Each push is parsed as an IntercomEvent and routed by its type. A
 * delete-code push is parsed a second time as a PushCodeEvent.
 */
package by.pribevia.cctv.network

import android.content.IntentFilter
import android.os.PowerManager
import android.provider.Settings
import by.pribevia.cctv.App
import by.pribevia.cctv.getPrefs
import by.pribevia.cctv.di.NetworkModule
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.PushCodeEvent

class MessagingService(apiManager: NetworkManager? = null) :
    FirebaseMessagingService() {

    /**
     * The property would otherwise compile to getMainServices(), clashing with the explicit method
     * below. It is built on first access with the constructor's apiManager and then reused.
     */
    @get:JvmName("mainServicesValue")
    val mainServices: MainMessagingService by lazy { MainMessagingService(apiManager, this) }

    val apiManager: NetworkManager? = apiManager
    var networkStateReceiver: NetworkStateReceiverForService? = null
    var wl : PowerManager.WakeLock? = null

    fun getMainServices(): MainMessagingService {
        return mainServices
    }

    override fun onNewToken(s: String) {
        getPrefs().tokenFCM = s
        // Android makes this service without a NetworkManager: the token goes through a client of
        // its own then.
        (if (apiManager != null) getMainServices()
        else MainMessagingService(NetworkManager(NetworkModule().createServiceClient(), this), this)).setTokenToServer()
    }

    override fun onCreate() {
        super.onCreate()

        // This runs outside the try, so an exception here ends onCreate before the wake lock, the
        // receiver and onCreateService are set up.
        Settings.System.putInt(
            contentResolver,
            Settings.System.WIFI_SLEEP_POLICY,
            Settings.System.WIFI_SLEEP_POLICY_NEVER
        )
        val mgr = getSystemService(POWER_SERVICE) as PowerManager
        // The lock keeps the CPU running. It is acquired with no timeout and held until onDestroy
        // releases it.
        wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerManager")
        wl?.acquire()
        try {
            // The receiver is registered at most once per instance. Registration errors are
            // printed and skipped, so onCreateService still runs.
            if (networkStateReceiver == null) {
                networkStateReceiver = NetworkStateReceiverForService(this)
                val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                networkStateReceiver?.register(this, intentFilter)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        getMainServices().onCreateService()

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        try {

            // The data map's toString() is parsed by Gson. Any parse or handling exception is
            // caught and logged below, so that message is dropped.
            val event: IntercomEvent  =
                getMainServices().gson.fromJson(
                    remoteMessage.data.toString(),
                    IntercomEvent::class.java
                )

            // Ring pushes are also recorded in analytics before they are handled.
            if (event.type == "intercom_ring"){
                FirebaseAnalyticsManager.logEvent(event, "intercom_ring")
            }
            // Any other type, including a null type, falls to showAnsweredSomebody.
            when(event.type){
                "intercom_ring" ->{
                    getMainServices().checkRing(event)
                }
                "intercom_missed" ->{
                    getMainServices().missedPush(event)
                }
                "intercom_delete_code" ->{

                    val title = event.notification?.title
                    val body = event.notification?.body

                    // The same data is parsed again for the code handler, while the title and body
                    // come from the first parse.
                    val pushCodeEvent: PushCodeEvent = getMainServices().gson.fromJson(remoteMessage.data.toString(), PushCodeEvent::class.java)

                    getMainServices().handlePushOfCodeVisitor(pushCodeEvent, title, body)

                }
                else ->{
                    getMainServices().showAnsweredSomebody(event)
                }
            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // A failure here is ignored, so the wake lock below is still released.
            networkStateReceiver?.unregister(this)
            networkStateReceiver = null

        } catch (e: Exception) {
            e.message
        }
        wl?.release()
    }

}
