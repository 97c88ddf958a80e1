/*
 * Each getInstance call constructs a fresh, member-less LockDeviceManager instead of sharing one.
 */
package com.sysanex.flutter_ble_nfc

class LockDeviceManager() {

    companion object {
        fun getInstance(): LockDeviceManager {
            return LockDeviceManager()
        }
    }
}
