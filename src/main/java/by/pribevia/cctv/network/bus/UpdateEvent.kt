/*
 * Parcelable bus event pairing an optional type string with a DataX payload, both null by default.
 */
package by.pribevia.cctv.network.bus

import android.os.Parcelable
import com.sysanex.aipixmobilesdk.socket.custom.DataX
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UpdateEvent(
    val type: String? = null,
    val info: DataX? = null
) : Parcelable
