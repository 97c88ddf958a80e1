/*
 * Turns an OPEN_BLE_LOCK broadcast into queued background work by copying its key_id extra into an
 * intent for BleJobIntentService.
 */
package com.sysanex.flutter_ble_nfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BleLockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Null intents and any other action are ignored.
        if (intent == null || intent.action != "OPEN_BLE_LOCK") return

        // A missing key_id becomes -1 and is passed on unchanged.
        val keyId = intent.getIntExtra("key_id", -1)
        Log.d("BleLockReceiver", "Received OPEN_BLE_LOCK with keyId=$keyId")

        val serviceIntent = Intent(context, BleJobIntentService::class.java).apply {
            putExtra("key_id", keyId)
        }
        BleJobIntentService.enqueueWork(context, serviceIntent)
    }
}
