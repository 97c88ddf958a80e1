/*
 * Runs as an unbound, started Android service that handles the intercom cancel action. It clears
 * the shared call flags in prefs, publishes an IntercomEvent carrying the call and intercom ids on
 * the shared intercomEvent stream, and closes the notification when the app is not visible. Any
 * other action, or a null intent, is ignored.
 */
package by.pribevia.cctv.network

import android.app.Service
import android.content.Intent
import android.os.IBinder

import by.pribevia.cctv.App
import by.pribevia.cctv.prefs

import com.sysanex.aipixmobilesdk.socket.custom.IntercomData
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import logcat.logcat

class NotificationService @Inject constructor() : Service() {

    @Inject lateinit var apiManager: NetworkManager

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        // The system creates the Service itself, so apiManager has to be filled by field injection
        // here; if appComponent is null, it stays uninitialized.
        App.appComponent?.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logcat { "IntercomCallingActivity: onStartCommand intent?.action = ${intent?.action}" }
        when (intent?.action) {
            "INTERCOM_CANCEL_ACTION" -> {

                prefs.hasCall = false
                prefs.callAccepted = false

                // A missing extra gives an empty string, so the event is still sent with "" ids.
                val callId = intent.extras?.getString("CALL_ID") ?: ""
                val intercomId = intent.extras?.getString("INTERCOM_ID") ?: ""
                logcat { "IntercomCallingActivity: callId = $callId" }
                logcat { "IntercomCallingActivity: intercomId = $intercomId" }

                intercomEvent.onNext(
                        IntercomEvent(
                                IntercomData(intercomId, callId, "", "", "", ""),
                                "INTERCOM_CANCEL_OURSELF"
                        )
                )

                if (!App.isVisible()) {
                    MessagingService().mainServices?.closeNotification(this)
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; a restart with
        // a null intent matches no branch above.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
