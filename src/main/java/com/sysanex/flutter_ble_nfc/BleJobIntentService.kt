/*
 * Runs lock-opening work queued through enqueueWork, which files every Intent under one job ID;
 * onHandleWork then looks up the stored lock by its key_id extra and asks BleManager to open it.
 */
package com.sysanex.flutter_ble_nfc

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

class BleJobIntentService : JobIntentService() {

    companion object {
        private const val JOB_ID = 1002

        fun enqueueWork(context: Context, work: Intent) {
            enqueueWork(context, BleJobIntentService::class.java, JOB_ID, work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        // A missing extra gives -1, and a failed lookup does nothing.
        val keyId = intent.getIntExtra("key_id", -1)
        Log.d("BleJobIntentService", "Handling BLE lock for keyId=$keyId")
        val blePrefs = BlePrefs(applicationContext)
        blePrefs.getBleLockDeviceModelById(keyId)?.let {
            BleManager
                .getInstance(applicationContext, blePrefs)
                .openBleLock(
                    it
                )
        }
    }
}
