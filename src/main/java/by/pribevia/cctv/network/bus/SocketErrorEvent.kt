/*
 * Parcelable bus event holding an optional error type string, null by default.
 */
package by.pribevia.cctv.network.bus

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SocketErrorEvent(
    val type: String? = null
) : Parcelable
