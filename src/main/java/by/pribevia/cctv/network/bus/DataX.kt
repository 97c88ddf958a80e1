package by.pribevia.cctv.network.bus

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Must be Parcelable because UpdateEvent, itself Parcelable, carries it.
 */
@Parcelize
data class DataX(
        val attached: List<Int>,
        val detached: List<Int>
) : Parcelable
