/*
 * Wraps a connectivity check as a no-argument function object that, when invoked, calls isOnline
 * with the held Context.
 */
package by.pribevia.cctv.di

import android.content.Context

import by.pribevia.cctv.ui.utils.isOnline

class LostConnectivityAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        checkConnectivity()
    }

    private fun checkConnectivity(): Boolean {
        return isOnline(context)
    }
}
