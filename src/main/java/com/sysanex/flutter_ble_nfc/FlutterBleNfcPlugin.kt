/*
 * Connects Flutter to Android Bluetooth LE scanning. Dart calls on the "flutter_ble_nfc" method
 * channel are routed to a BleManager, created on first use, and to BleScannerService start and
 * stop. Status strings go back through the "flutter_ble_nfc/event" stream via the shared companion
 * eventSink. Two receivers on the application context react to Bluetooth adapter state and to
 * screen on/off. Starting a scan needs runtime permissions; when they are missing, the call's
 * result and JSON wait in pendingResult and pendingJsonData until the permission listener answers
 * request code 1001.
 */
package com.sysanex.flutter_ble_nfc

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class FlutterBleNfcPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Assigned in onAttachedToEngine and read again in onDetachedFromEngine, so engine attach must
     * come before detach or the lateinit access throws.
     */
    private lateinit var channel: MethodChannel
    private var eventChannel: EventChannel? = null
    /**
     * Null between detach and reattach; while null, onMethodCall rejects every method with
     * NO_ACTIVITY.
     */
    private var activity: Activity? = null
    /**
     * The same application context registers and later unregisters both receivers; unregistering
     * through a different context would not find them.
     */
    private lateinit var appContext: Context
    /**
     * Stays null until the first method call arrives with an activity attached, so receiver calls
     * made through ?. before then do nothing.
     */
    private var bleManager: BleManager? = null
    /**
     * Holds the Flutter result of an initBleScan call that is waiting on the permission dialog;
     * the listener answers it and clears it.
     */
    private var pendingResult: MethodChannel.Result? = null
    /**
     * JSON from the waiting initBleScan, applied through setBleSettings only once permissions are
     * confirmed.
     */
    private var pendingJsonData: String? = null
    /**
     * The listener compares against this code and returns false for any other, leaving those
     * results to other listeners.
     */
    private val PERMISSION_REQUEST_CODE = 1001
    /**
     * Kept so the same listener can be re-added to the new binding after a configuration change.
     */
    private var permissionsResultListener: PluginRegistry.RequestPermissionsResultListener? = null

    /**
     * The scan is stopped before the service, and LOCK_FOUND_NOTIFICATION_ID is cancelled before the
     * service starts again.
     */
    private fun restartService(context: Context) {
        bleManager?.stopScan()
        BleScannerService.stopService(context)
        NotificationManagerCompat.from(context).cancel(LOCK_FOUND_NOTIFICATION_ID)
        BleScannerService.startService(context)
    }

    /**
     * Acts only on STATE_ON and STATE_OFF; the turning-on, turning-off and other states fall
     * through the when without effect.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra yields BluetoothAdapter.ERROR, which matches no branch below.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                Log.d("FlutterBleNfcPlugin", "Bluetooth state = $state")
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        BleScannerService.startService(context)
                        Log.d("BluetoothStateReceiver", "Bluetooth включен")
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        // The scan stops before the service, and LOCK_FOUND_NOTIFICATION_ID is cancelled so
                        // nothing stays posted while Bluetooth is off.
                        bleManager?.stopScan()
                        BleScannerService.stopService(context)
                        NotificationManagerCompat.from(context).cancel(LOCK_FOUND_NOTIFICATION_ID)
                        Log.d("BluetoothStateReceiver", "Bluetooth выключен")
                    }
                }
            }
        }
    }

    /**
     * Screen events toggle bleManager.isDozeMode. Boot and reboot actions are only logged, and
     * package-replaced and power actions are registered but match no branch.
     */
    private val bootCompletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("BootCompletedReceiver", "Received system event: ${intent.action}")

            when (intent.action) {
                Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_LOCKED_BOOT_COMPLETED,
                Intent.ACTION_REBOOT -> {
                    Log.d("BootCompletedReceiver", "Received system event: ${intent.action}")
                }

                Intent.ACTION_SCREEN_ON -> {
                    bleManager?.isDozeMode = false
                    Log.d("BootCompletedReceiver", "Screen turned on")
                }

                Intent.ACTION_SCREEN_OFF -> {
                    bleManager?.isDozeMode = true
                    // When bleManager is null, the safe call skips the whole connection attempt.
                    bleManager?.connectToDeviceInternal(bleManager?.foundCloseDeviceName)
                    Log.d("BootCompletedReceiver", "Screen turned off")
                }
            }
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_ble_nfc")
        channel.setMethodCallHandler(this)

        eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "flutter_ble_nfc/event")
        eventChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // Stored in the companion, so it is shared across plugin instances and reachable
                // without a plugin reference.
                eventSink = events
                Log.d("FlutterBleNfcPlugin", "eventSink arguments = $arguments")
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
                Log.d("FlutterBleNfcPlugin", "eventSink onCancel = null")
            }
        })

        // Регистрация BroadcastReceiver
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Must be assigned before the registerReceiver calls below use it.
        appContext = flutterPluginBinding.applicationContext
        appContext.registerReceiver(bluetoothStateReceiver, filter)

        val filter2 = IntentFilter().apply {
            addAction(Intent.ACTION_BOOT_COMPLETED)
            addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
            addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_REBOOT)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        // A dynamically registered receiver only gets broadcasts between this point and
        // unregisterReceiver in onDetachedFromEngine.
        appContext.registerReceiver(bootCompletedReceiver, filter2)
        appContext.createNotificationChannel()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        val listener =
            PluginRegistry.RequestPermissionsResultListener { requestCode, permissions, grantResults ->
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    Log.d("FlutterBleNfcPlugin", "areBlePermissionsGranted 3")
                    // Rechecks the live permission state instead of reading grantResults. A
                    // partial grant still fails if any checked permission is denied.
                    val isGranted = activity != null && areBlePermissionsGranted(activity!!)
                    if (isGranted) {
                        // With no pending JSON, the granted path answers nothing and simply clears
                        // the pending state below.
                        pendingJsonData?.let {
                            Log.d("FlutterBleNfcPlugin", "areBlePermissionsGranted 4")
                            bleManager?.setBleSettings(it)

                            // Comparing with false lets a null bleManager skip this error and
                            // continue to success.
                            if (bleManager?.checkBluetoothAvailability() == false) {
                                pendingResult?.error(
                                    "Bluetooth_DENIED",
                                    "Bluetooth is not available",
                                    null
                                )
                                pendingResult = null
                                pendingJsonData = null
                                // Consumes the callback after clearing the pending state, so the
                                // success below is not sent.
                                return@RequestPermissionsResultListener true
                            }
                            bleManager?.startScan()

                            Log.d(
                                "FlutterBleNfcPlugin",
                                "areBlePermissionsGranted 5 startScan, jsonData = $it"
                            )

                            pendingResult?.success("Permissions granted, starting BLE scan")
                        }
                    } else {
                        pendingResult?.error(
                            "PERMISSION_DENIED",
                            "Required permissions are missing",
                            null
                        )
                    }
                    pendingResult = null
                    pendingJsonData = null
                    // True tells the registry this plugin handled request 1001.
                    true
                } else {
                    false
                }
            }

        binding.addRequestPermissionsResultListener(listener)
        permissionsResultListener = listener
    }

    override fun onDetachedFromActivity() {
        Log.d("FlutterBleNfcPlugin", "onDetachedFromActivity")
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.d("FlutterBleNfcPlugin", "onReattachedToActivityForConfigChanges")
        activity = binding.activity
        // The new binding has no listeners of its own, so the saved one is attached again.
        permissionsResultListener?.let { binding.addRequestPermissionsResultListener(it) }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.d("FlutterBleNfcPlugin", "onDetachedFromActivityForConfigChanges")
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("FlutterBleNfcPlugin", "onMethodCall = ${call.method}")

        // This check runs before the method dispatch, so even initBleNfc fails without an
        // activity.
        if (activity == null) {
            result.error("NO_ACTIVITY", "Activity is not available", null)
            return
        }

        // Created once and reused for all later calls, with the activity as its context.
        if (bleManager == null) {
            val bps = BlePrefs(activity!!)
            bleManager = BleManager.getInstance(activity!!, bps)
        }

        when (call.method) {
            "initBleNfc" -> {
                // The manager creation above is the only work done; the call just answers null.
                result.success(null)

                return
            }

            "logout" -> {
                bleManager?.logout()
                result.success(null)
            }

            "setBleSettings" -> {
                // The argument must be a String of JSON; a map or any other type casts to null and
                // yields INVALID_ARGUMENT.
                val jsonData = call.arguments as? String
                Log.d("FlutterBleNfcPlugin", "setBleSettings for item, $jsonData")
                if (jsonData == null) {
                    result.error("INVALID_ARGUMENT", "Data map is missing", null)
                    return
                } else {
                    // Uses setItemBleSettings, while initBleScan uses setBleSettings.
                    bleManager?.setItemBleSettings(jsonData)
                }

                result.success(null)
            }

            "openBleLock" -> {
                val jsonData = call.arguments as? String
                if (jsonData == null) {
                    result.error("INVALID_ARGUMENT", "Data map is missing", null)
                    return
                }
                bleManager?.openBleLock(jsonData)

                result.success(null)
            }

            "initBleScan" -> {
                val jsonData = call.arguments as? String

                if (jsonData == null) {
                    result.error("INVALID_ARGUMENT", "Data map is missing", null)
                    return
                }
                // Stored before the permission check so the listener can apply it if the dialog is
                // needed.
                pendingJsonData = jsonData

                activity?.let {
                    if (!areBlePermissionsGranted(it)) {
                        pendingResult = result // Сохраняем result
                        Log.d("FlutterBleNfcPlugin", "requestPermissions")
                        // Returns at once; the result is answered later in the listener registered
                        // in onAttachedToActivity.
                        ActivityCompat.requestPermissions(
                            it,
                            getRequiredPermissions(),
                            PERMISSION_REQUEST_CODE
                        )
                    } else {
                        Log.d("FlutterBleNfcPlugin", "init setBleSettings jsonData = $jsonData")
                        bleManager?.setBleSettings(jsonData)

                        // A null bleManager is not equal to false, so this check passes and the
                        // call reports success without scanning.
                        if (bleManager?.checkBluetoothAvailability() == false) {
                            result.error("Bluetooth_DENIED", "Bluetooth is not available", null)
                            return
                        }

                        bleManager?.startScan()
                        Log.d("FlutterBleNfcPlugin", "startScan")
                        result.success("Permissions granted, starting BLE scan")
                    }
                } ?: result.error("NO_ACTIVITY", "Activity is not available", null)
            }

            "startBleService" -> {
                // Answers success even if the activity is null and no service start is attempted.
                activity?.let {
                    BleScannerService.startService(it)
                }
                result.success(null)
            }

            "stopBleService" -> {
                activity?.let {
                    BleScannerService.stopService(it)
                }
                result.success(null)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Both receivers are unregistered from the appContext they were registered on.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        appContext.unregisterReceiver(bluetoothStateReceiver)
        appContext.unregisterReceiver(bootCompletedReceiver)

        Log.d("FlutterBleNfcPlugin", "Bluetooth onDetachedFromEngine")
    }

    /**
     * Builds a list of permissions that depends on the SDK level. On API 34, for example, the list
     * has the three legacy entries plus SCAN, CONNECT, FINE_LOCATION, FOREGROUND_SERVICE_LOCATION
     * and POST_NOTIFICATIONS, 8 in all, and 5 of them are checked. On API 30 the list has 4
     * entries and only FINE_LOCATION is checked.
     */
    private fun areBlePermissionsGranted(activity: Activity): Boolean {
        val requiredPermissions = mutableListOf(
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.BLUETOOTH_ADVERTISE
        )

        // ACCESS_FINE_LOCATION is added on both branches, so it is required at every SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions.apply {
                add(android.Manifest.permission.BLUETOOTH_SCAN)
                add(android.Manifest.permission.BLUETOOTH_CONNECT)
                add(android.Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else {
            requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requiredPermissions.add(android.Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
        }

        Log.d("FlutterBleNfcPlugin", "areBlePermissionsGranted")
        // Legacy Bluetooth permissions and BLUETOOTH_ADVERTISE are not checked at runtime
        return requiredPermissions.all {
            it == android.Manifest.permission.BLUETOOTH ||
                    it == android.Manifest.permission.BLUETOOTH_ADMIN ||
                    it == android.Manifest.permission.BLUETOOTH_ADVERTISE ||
                    ContextCompat.checkSelfPermission(
                        activity,
                        it
                    ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Builds the same list as areBlePermissionsGranted, legacy entries included. The two lists
     * must stay in step so that every permission checked is also requested; otherwise the dialog
     * could never satisfy the check.
     */
    private fun getRequiredPermissions(): Array<String> {
        val requiredPermissions = mutableListOf(
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.BLUETOOTH_ADVERTISE
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions.apply {
                add(android.Manifest.permission.BLUETOOTH_SCAN)
                add(android.Manifest.permission.BLUETOOTH_CONNECT)
                add(android.Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else {
            requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requiredPermissions.add(android.Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
        }

        Log.d(
            "FlutterBleNfcPlugin",
            "requiredPermissions.toTypedArray() = ${requiredPermissions.toTypedArray()}"
        )

        return requiredPermissions.toTypedArray()
    }

    /**
     * When no Dart listener is subscribed, eventSink is null and the status is dropped. Flutter
     * expects EventSink calls on the platform main thread.
     */
    fun sendStatusEvent(status: String) {
        eventSink?.success(status)
    }


    companion object {
        var eventSink: EventChannel.EventSink? = null
    }
}
