/*
 * Tracks network loss for a background component and reports it at most once per loss to a
 * MessagingService's mainServices. A connected broadcast only sets the flag. A no-connectivity
 * broadcast reports right away if both mobile data and Wi-Fi are off. Otherwise it checks again
 * after RECONNECT_DELAY. register and unregister wrap the Context calls with an isRegistered
 * guard.
 */
package by.pribevia.cctv.ui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import by.pribevia.cctv.network.MessagingService

import logcat.LogPriority
import logcat.logcat

/**
 * Реализовать BroadcastReceiver, чтобы проверять интернет
 */

class NetworkStateReceiverForService(val service: Context) :
    BroadcastReceiver() {

    /**
     * Set in register's finally block, so it becomes true even if registerReceiver throws.
     */
    var isRegistered: Boolean = false
    private var isNetworkConnected = true
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.extras != null) {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // Recovery only sets the flag; no callback is made on reconnect.
            if (activeNetwork?.isConnected == true) {
                //есть интернет
                isNetworkConnected = true
            } else if (intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false
                )
            ) {
                // Нет интернета
                //проверяем, включены ли передача данных и вайфай
                val isMobileDataEnabled = Settings.Secure.getInt(
                    service.contentResolver,
                    "mobile_data", 1
                ) == 1
                // A "mobile_data" setting that is missing counts as enabled.
                val wifi: WifiManager =
                    service.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val isWifiEnabled = wifi.isWifiEnabled

                // Reports at once only when both radios are off and the loss is not yet reported.
                // Example: Wi-Fi is on but there is no network, so the state is read again after
                // 2000 ms.
                if (!isMobileDataEnabled && !isWifiEnabled && isNetworkConnected) {
                    // Нет интернета
                    isNetworkConnected = false
                    // For any other Context, only the flag changes.
                    if(service is MessagingService){
                        service.mainServices?.onLostConnection()
                    }
                } else {
                    //Проверяем еще раз через 2 секунды
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            // The network state is read again when the delay ends. The flag
                            // ensures onLostConnection is reported once per loss.
                            if (isNetworkConnected && cm.activeNetworkInfo?.isConnected != true) {
                                isNetworkConnected = false
                                if(service is MessagingService){
                                    service.mainServices?.onLostConnection()
                                }
                            }
                        },
                        RECONNECT_DELAY
                    )
                }
            }
        }
    }

    /**
     * This method registers this [BroadcastReceiver] to the given [context].
     */
    fun register(context: Context, filter: IntentFilter): Intent? {
        logcat(LogPriority.DEBUG) { "message register" }
        try {
            // A second call returns null without registering again. Otherwise this returns what
            // registerReceiver gives: a matching sticky Intent or null.
            if (!isRegistered) {
                return context.registerReceiver(
                    this,
                    filter
                )
            }
        } finally {
            isRegistered = true
        }
        return null
    }

    /**
     * If this [BroadcastReceiver] was registered, this method unregisters the receiver
     * from the given [context].
     */
    fun unregister(context: Context): Boolean {
        logcat(LogPriority.DEBUG) { "message unregister" }
        // Short-circuits, so a second call returns false without calling unregisterReceiver.
        return isRegistered && unregisterInternal(context)
    }

    private fun unregisterInternal(context: Context): Boolean {
        context.unregisterReceiver(this)
        // Cleared only after unregisterReceiver returns. If it throws, the flag stays true.
        isRegistered = false
        return true
    }


}
