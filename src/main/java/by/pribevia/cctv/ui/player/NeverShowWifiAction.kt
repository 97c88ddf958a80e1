/*
 * Sets the neverShowWifiForCurrentSession preference to true, then runs the wrapped action.
 */
package by.pribevia.cctv.ui.player

import by.pribevia.cctv.App

class NeverShowWifiAction(private val action: () -> Unit) : () -> Unit {

    override fun invoke() {
        App.prefs.neverShowWifiForCurrentSession = true
        action.invoke()
    }
}
