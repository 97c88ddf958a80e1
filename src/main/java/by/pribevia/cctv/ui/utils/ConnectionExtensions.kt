/*
 * Provides connectivity checks and decides whether to warn about mobile data before opening the
 * player. isNetworkAvailable and hasMobileConnection each ask ConnectivityManager about the active
 * network. showCheckWifiDialog combines hasMobileConnection with two opt-out flags in prefs to
 * either show SettingsDialogFragment or open the player directly.
 */
package by.pribevia.cctv.ui.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import by.pribevia.cctv.App
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.dialogs.SettingsDialogFragment
import by.pribevia.cctv.ui.main.MainActivity

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
    // With no active network the capabilities are null, so the result is false; a network that has
    // only other transports also counts as unavailable.
    return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
}

fun hasMobileConnection(activity: Activity): Boolean {
    var isConnect = false
    // Any exception, including a null manager reaching !!, leaves the result false.
    try {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val ani = cm!!.activeNetworkInfo
        if (ani != null) {
            if (ani.type == ConnectivityManager.TYPE_MOBILE) {
                isConnect = true
            }
        }
    } catch(ex: Exception){}
    return isConnect
}

fun showCheckWifiDialog(
    mainActivity: MainActivity,
    list: ArrayList<VideocontrolCamera>,
    position: Int,
    event: VideocontrolEvent? = null,
    needClearTopFlag: Boolean = false,
    actionSaveState: (() -> Unit)?= null
    ) {
    // Every path runs actionSaveState before openPlayerFragment. When the dialog is shown, only
    // the second-button handler set here opens the player, and that handler also turns off the
    // warning for the rest of the session.
    if (hasMobileConnection(mainActivity) && prefs.neverShowWifi.not()) {
        if (prefs.neverShowWifiForCurrentSession.not()
        ) {
            val settingsDialog = SettingsDialogFragment().apply {
                setOnClickSecondButton {
                    App.prefs.neverShowWifiForCurrentSession = true
                    actionSaveState?.invoke()
                    mainActivity.openPlayerFragment(list, position, event, needClearTopFlag)
                }
            }
            settingsDialog.show(mainActivity.supportFragmentManager, "settings")
        } else {
            actionSaveState?.invoke()
            mainActivity.openPlayerFragment(list, position, event, needClearTopFlag)
        }
    } else {
        actionSaveState?.invoke()
        mainActivity.openPlayerFragment(list, position, event, needClearTopFlag)
    }
}
