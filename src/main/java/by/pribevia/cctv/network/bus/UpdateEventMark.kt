package by.pribevia.cctv.network.bus

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

import by.pribevia.cctv.network.models.Mark

/**
 * Update event bus object
 * @param type - event type
 * @param mark  - updated mark
 **/
@Parcelize
data class UpdateEventMark(
    val type: String? = null,
    val mark: Mark? = null
) : Parcelable
