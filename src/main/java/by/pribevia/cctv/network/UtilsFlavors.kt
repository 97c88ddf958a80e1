/*
 * Fetches the Firebase Cloud Messaging device token and passes it to action, but only when Google
 * Play services are reported available; otherwise action is never called.
 */
package by.pribevia.cctv.network

import android.content.Context
import by.pribevia.cctv.App
import by.pribevia.cctv.ui.utils.isGooglePlayServicesAvailable
import com.google.firebase.messaging.FirebaseMessaging

class UtilsFlavors {

    companion object {

        fun sendDeviceTokenByFlavors(context: Context, action: ((token: String) -> Unit)) {
            if (context.isGooglePlayServicesAvailable()) {
                FirebaseMessaging.getInstance().setAutoInitEnabled(true)
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    try {
                        // A failed task or null result ends without calling action, and any
                        // exception thrown in the listener, including from action, is printed and
                        // swallowed.
                        if (task.isComplete && task.isSuccessful) {
                            task.result?.let {
                                action.invoke(it)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun registerCloudMessaging(app: App) {
        }
    }
}
