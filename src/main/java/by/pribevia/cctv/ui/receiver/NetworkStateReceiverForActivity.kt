/*
 * Shows and hides connection error screens on one activity as connectivity broadcasts arrive, and
 * recovers the app's connections once the network returns. Each broadcast schedules a check that
 * runs RECONNECT_DELAY ms later on the main thread. The isNetworkConnected flag links the two
 * branches: the loss branch clears it and reports the loss, and the recovery branch uses a cleared
 * flag to decide whether to run the reconnect steps. What each step does depends on whether the
 * activity is a MainActivity, AuthActivity or IntercomCallingActivity.
 */
package by.pribevia.cctv.ui.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.intercom.call.IntercomCallingActivity
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.isNetworkAvailable
import by.pribevia.cctv.ui.utils.ViewUtils

import com.sysanex.aipixmobilesdk.AipixSDK
import com.pusher.client.connection.ConnectionState

/**
 * Delay in ms before every posted check in both network receivers of this package runs, so a
 * result is only acted on if it still holds 2000 ms later.
 */
const val RECONNECT_DELAY = 2000L

/**
 * Реализовать BroadcastReceiver, чтобы проверять интернет
 */

class NetworkStateReceiverForActivity(val activity: Activity) :
    BroadcastReceiver() {
    /**
     * Starts true, so the first loss after creation is reported. It is false from a handled loss
     * until the next recovery handled while the activity is alive.
     */
    private var isNetworkConnected = true
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without extras are ignored.
        if (intent.extras != null) {
            if (isNetworkAvailable(activity)) {
                //есть интернет
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The check runs 2 s after the broadcast, so the activity may have
                        // finished by then; in that case nothing runs and the flag stays as it
                        // was.
                        if (!this.activity.isDestroyed && !this.activity.isFinishing) {
                            // The reconnect steps run only on the way back from a handled loss. If
                            // several "available" broadcasts queue checks, the first one sets the
                            // flag to true, so the later ones skip this block.
                            if (!isNetworkConnected) {
                                //интернет появился, можно переподключиться к сокету
                                SingletonErrorHandler.instance.doOnError()
                                //показываем загрузочный экран со спинером, если  экран с ошибками был
                                if(activity is MainActivity){
                                    //Обновляем все списки при получении интернета
                                    (this.activity as MainActivity).updateAllListsAfterNetworkAppear()
                                    //проверяем, прошло ли реконнект к каналам
                                    val connectionState =
                                        AipixSDK.pusherAipix.instance?.pusher?.connection?.state
                                    // A reconnect is started only from DISCONNECTED; other states,
                                    // including a null state when there is no instance, are left
                                    // as they are.
                                    if (connectionState == ConnectionState.DISCONNECTED) {
                                        AipixSDK.pusherAipix.instance?.onConnect()
                                    }
                                }
                                ViewUtils.updateWidgets(context)
                            }

                            // This runs on every "available" check, not only after a loss, so an
                            // error screen left on screen is still cleared; an empty type hides
                            // it.
                            if (activity is AuthActivity) {
                                (activity as AuthActivity).checkFailedLogout()
                                (activity as AuthActivity).showHideErrorScreenOnAuth("")
                            }

                            if (activity is MainActivity) {
                                (activity as MainActivity).showHideErrorScreen("")
                            }
                            isNetworkConnected = true
                        }

                    },
                    RECONNECT_DELAY
                )
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                //нет интернета
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The connection is checked again after the delay, so a drop that has
                        // recovered within 2 s is not reported. The flag lets only the first of
                        // several queued checks act.
                        if (isNetworkConnected && !isNetworkAvailable(this.activity)) {
                            isNetworkConnected = false
                            // The flag is cleared even when the activity is gone, so the next
                            // recovery on a live activity still runs the reconnect steps.
                            if(!activity.isDestroyed && !activity.isFinishing) {
                                if (activity is IntercomCallingActivity) {
                                    (this.activity as IntercomCallingActivity).onLostConnection()
                                }
                                if (activity is MainActivity) {
                                    (this.activity as MainActivity).showHideErrorScreen(
                                        "ERROR_TYPE_CONNECTION"
                                    )
                                }
                                if (activity is AuthActivity) {
                                    (this.activity as AuthActivity).showHideErrorScreenOnAuth(
                                        "ERROR_TYPE_CONNECTION"
                                    )
                                }
                            }
                            // Widgets are refreshed once per detected loss, whether or not the
                            // activity is still alive.
                            ViewUtils.updateWidgets(context)
                        }

                    },
                    RECONNECT_DELAY
                )

            }

        }
    }

}
