/*
 * Context helpers, each written both as an extension function and as a plain function under its
 * own JVM name for Java callers; the plain form delegates to the extension.
 */
package by.pribevia.cctv.vms

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * Without a distinct JVM name, this would clash with the extension above, which compiles to the
 * same static method taking a Context.
 */
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, @ColorRes id: Int): Int = context.getColorCompat(id)

/**
 * Only cellular, Wi-Fi and Ethernet count, as in the native app's ui/utils isNetworkAvailable.
 */
fun Context.isNetworkAvailable(): Boolean {
    // With no active network, or no capabilities reported for it, the result is false.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
    // A VPN or Bluetooth link counts only if it also reports one of these three transports.
    return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
}

/**
 * The renamed JVM name avoids the same signature clash as getColorCompatOf.
 */
@JvmName("isNetworkAvailableOf")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()
