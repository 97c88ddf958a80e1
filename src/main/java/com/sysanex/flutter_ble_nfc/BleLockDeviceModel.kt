/*
 * Holds one lock entry rebuilt from stored JSON; status and rssi are the only fields that can
 * change after construction.
 */
package com.sysanex.flutter_ble_nfc

data class BleLockDeviceModel(
    val id: Int,
    val intercomId: Int?,
    val key: String,
    val type: String,
    val title: String,
    val vendor: String?,
    var status: String,
    val distance: Double,
    val openWhenClose: Boolean,
    val notifyWhenClose: Boolean,
    var rssi: Int? = null,
    val keyData: BleLockKeyData? = null,
    val validTill: Boolean? = null
)
