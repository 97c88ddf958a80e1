/*
 * Groups the optional key details attached to a lock model, each of which may be null.
 */
package com.sysanex.flutter_ble_nfc

data class BleLockKeyData(
    val isAdmin: Boolean?,
    val protocol: String?,
    val deviceName: String?,
    val accessToken: String?,
    val signatureKeyToken: String?
)
