/*
 * Handles a broadcast whose data is a package URI and, when that package is the companion app for
 * this build, opens it through openOnMyBtk. A data string that is null or has no colon makes
 * packes[1] throw, and the catch swallows it.
 */
package by.pribevia.cctv.ui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import by.pribevia.cctv.ui.utils.openOnMyBtk

class InstallMyBtkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val packageName = intent.dataString
            // A data string such as "package:by.pribevia.my" splits into ["package",
            // "by.pribevia.my"], so index 1 holds the package name.
            val packes = packageName?.split(":")?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                    ?: arrayOf()

            // If this app's own package ends in "test", it matches the test companion package;
            // otherwise it matches the release one.
            val deepLinkMyBtk: String = if (context.packageName.endsWith("test")) {
                "by.pribevia.my.test"
            } else {
                "by.pribevia.my"
            }

            packes[1].let {
                if (it.equals(deepLinkMyBtk, ignoreCase = true)) {
                    openOnMyBtk(context, null, null)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }
}
