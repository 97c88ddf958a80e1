/*
 * Logs a Firebase Analytics event named by type, with one "model" parameter set to the device
 * manufacturer and model, then writes the type to logcat.
 */
package by.pribevia.cctv.network

import android.os.Build
import android.os.Bundle
import by.pribevia.cctv.App
import com.google.firebase.analytics.FirebaseAnalytics
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import logcat.logcat

object FirebaseAnalyticsManager {

    fun logEvent(intercomEvent: IntercomEvent? = null, type: String){
        // The analytics instance is fetched for the App context on each call.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance())
        val bundle = Bundle()

        bundle.putString("model", Build.MANUFACTURER +" "+Build.MODEL)

        mFirebaseAnalytics.logEvent(type, bundle)

        logcat { "type = $type" }
    }

}
