/*
 * Holds one BLE scan result: device, advertisement record, time and RSSI.
 */
package com.sysanex.flutter_ble_nfc

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

data class DeviceModelWrapper(
    val device: BluetoothDevice,
    val scanRecord: ScanRecord,
    val time: Long,
    val rssi: Int
)
