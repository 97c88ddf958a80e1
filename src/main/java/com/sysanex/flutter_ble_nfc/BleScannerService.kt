/*
 * Runs BLE scanning as a location-type foreground service, driven by start intents that carry JSON
 * settings and an optional action. Settings come from the "init_data" extra or, when it is absent,
 * from BlePrefs, and are handed to the BleManager before each command is handled. The isScanning
 * flag, the partial wake lock and the status broadcast move together: startScan and stopScan flip
 * the flag, and each also acquires or releases the lock and broadcasts the new state. The
 * foreground notification is posted in onCreate and refreshed only after a toggle.
 */
package com.sysanex.flutter_ble_nfc

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationManagerCompat

class BleScannerService : Service() {

    private lateinit var prefs: BlePrefs
    /**
     * Obtained through BleManager.getInstance; every use goes through ?., so a null value makes
     * scan and connect requests do nothing.
     */
    private var bleManager: BleManager? = null

    /**
     * startScan and stopScan check this first, so repeated calls neither start nor stop the
     * manager twice.
     */
    private var isScanning = false
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        prefs = BlePrefs(this)
        bleManager = BleManager.getInstance(this, prefs)
        var jsonData = prefs.getBleInitData()
        // Stored settings are applied only when the preference holds a non-empty string.
        if(jsonData.isNotEmpty()){
            Log.d("BleScannerService", "onCreate jsonData set from prefs")
            bleManager?.setBleSettings(jsonData)
        }
        setupWakeLock()
        isScanning = bleManager?.foundCloseDeviceName != null && isScanning

        // Called in onCreate because a service launched with startForegroundService must call
        // startForeground promptly.
        startForeground(bleManager?.foundCloseDeviceName)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d("BleScannerService", "onUnbind ")
        return super.onUnbind(intent)
    }

    /**
     * Returning null means clients cannot bind, so all control goes through start intents.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var jsonData = intent?.getStringExtra("init_data")
        Log.d("BleScannerService", "onStartCommand ")
        try{
            if(jsonData == null) {
                jsonData = prefs.getBleInitData()
                Log.d("BleScannerService", "set from prefs!")
            }
            bleManager?.setBleSettings(jsonData)
        } catch (e: Exception){
            e.printStackTrace()
        }

        Log.d("BleScannerService", "intent?.action = ${intent?.action}")
        // A null intent, as delivered when START_STICKY restarts the service, falls into the else
        // branch, which loads settings from prefs and starts scanning if it is off.
        when (intent?.action) {
            "ACTION_TOGGLE_SCAN" -> toggleScan()
            "ACTION_CONNECT_DEVICE" -> {
                val mac = intent?.getStringExtra("EXTRA_MAC_ADDRESS")
                if (mac != null) {
                    Log.d("BleScannerService", "ACTION_CONNECT_DEVICE")
                    try {
                        bleManager?.connectToDeviceInternal(mac)
                        // LOCK_FOUND_NOTIFICATION_ID is cleared only when the connect call returns without
                        // throwing.
                        NotificationManagerCompat.from(this).cancel(LOCK_FOUND_NOTIFICATION_ID)
                    } catch (e: Exception){
                        Log.d("BleScannerService", "Connection error: ${e.message}")
                    }
                }
            }
            else -> {
                Log.d("BleScannerService", "isScanning = $isScanning")
                if(!isScanning){
                    startScan()
                }
            }
        }

        Log.d("BleScannerService", "onStartCommand, startId = $startId , action = ${intent?.action}")

        return START_STICKY
    }

    @SuppressLint("NewApi")
    private fun startForeground(deviceName: String?) {
        // The deviceName argument is only logged, and the notification content is read from
        // bleManager. With no found device, for example, the name is "" and the found flag is
        // false.
        startForeground(LOCK_NOTIFICATION_ID, createLockNotification(
            bleManager?.foundCloseDeviceName ?: "",
            isScanning,
            bleManager?.foundCloseDeviceName != null,
        ), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        Log.d("BleScannerService", "startForeground, deviceName = $deviceName")
    }

    private fun toggleScan() {
        Log.d("BleScannerService", "toggleScan, isScanning = $isScanning")
        if (isScanning) {
            stopScan()
        } else {
            startScan()
        }

        // Only the toggle path refreshes LOCK_NOTIFICATION_ID; startScan from other actions leaves it
        // as it is.
        updateNotification()

    }

    @SuppressLint("MissingPermission")
    private fun startScan() {
        if (isScanning) return
        isScanning = true
        bleManager?.startScan()
        sendStatusUpdate()
        acquireWakeLock()
        Log.d("BleScannerService", "startScan-ed")

    }

    @SuppressLint("MissingPermission")
    private fun stopScan() {
        if (!isScanning) return
        isScanning = false
        bleManager?.stopScan()
        sendStatusUpdate()
        NotificationManagerCompat.from(this)
            .cancel(LOCK_FOUND_NOTIFICATION_ID)
        releaseWakeLock()
        Log.d("BleScannerService", "stopScan-ed")

    }

    private fun setupWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "BleScannerService::WakeLock"
        ).apply {
            // Because it is not reference counted, one release undoes any number of acquires,
            // matching the single on/off isScanning state.
            this.setReferenceCounted(false)
        }
    }

    private fun acquireWakeLock() {
        // There is no timeout here, so the CPU stays awake until stopScan releases the lock.
        wakeLock?.acquire()
    }

    private fun releaseWakeLock() {
        wakeLock?.release()
    }

    @SuppressLint("MissingPermission")
    private fun updateNotification() {
        NotificationManagerCompat.from(this).notify(
            LOCK_NOTIFICATION_ID,
            createLockNotification(
                bleManager?.foundCloseDeviceName ?: "",
                isScanning,
                bleManager?.foundCloseDeviceName != null
            )
        )
    }

    override fun onDestroy() {
        Log.d("BleScannerService", "onDestroy")
        // If a scan is running, this stops the manager and releases the wake lock. Otherwise
        // stopScan returns at once.
        stopScan()
        super.onDestroy()
    }

    private fun sendStatusUpdate() {
        // Receivers filter on this action string and read EXTRA_IS_SCANNING.
        val intent = Intent("ACTION_UPDATE_STATUS")
        intent.putExtra("EXTRA_IS_SCANNING", isScanning)
        sendBroadcast(intent)
    }

    companion object {
        @SuppressLint("NewApi")
        fun startService(context: Context, jsonData: String? = null) {
            // Without the permissions, the call returns silently, no service starts and the caller
            // is not told.
            if (!context.hasRequiredPermissions()) {
                return
            }
            val intent = Intent(context, BleScannerService::class.java)
            // Without this extra, onStartCommand falls back to the settings stored in prefs.
            if (jsonData != null) {
                intent.putExtra("init_data", jsonData)
            }
            Log.d("BleScannerService", "startForegroundService")
            context.startForegroundService(intent)
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, BleScannerService::class.java))
            Log.d("BleScannerService", "stopService")
        }
    }
}
