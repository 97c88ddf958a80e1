/*
 * Shared intent actions, extra keys, permission checks and notification builders for a BLE lock
 * scanner. Activity.hasRequiredPermissions checks and prompts, while
 * Context.hasRequiredPermissions only checks. The notification buttons carry PendingIntents that
 * start BleScannerService with ACTION_TOGGLE_SCAN or ACTION_CONNECT_DEVICE, so a tap reaches the
 * service as a start command. createNotificationChannel has to run before any of these
 * notifications is posted, since both builders use NOTIFICATION_CHANNEL_ID and on API 26 and later
 * the system drops notifications for a channel that does not exist.
 */
package com.sysanex.flutter_ble_nfc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

private const val REQUEST_CODE_PERMISSIONS = 1001

/**
 * Channel shared by both notification builders below, created by createNotificationChannel.
 */
const val NOTIFICATION_CHANNEL_ID = "channel_intercom_other"
const val SERVICE_UUID_PID = "0bd51666-e7cb-469b-8e4d-2742f1ba77cc"

/**
 * Separate IDs keep the status entry and the lock-found prompt apart; posting again under one ID
 * replaces that entry rather than adding another.
 */
const val LOCK_NOTIFICATION_ID = 1011
const val LOCK_FOUND_NOTIFICATION_ID = 1010

// Интент для обновления статуса
const val ACTION_UPDATE_STATUS = "ACTION_UPDATE_STATUS"
const val ACTION_TOGGLE_SCAN = "ACTION_TOGGLE_SCAN"
const val ACTION_CONNECT_DEVICE = "ACTION_CONNECT_DEVICE"
// Экстра ключи для передачи данных
const val EXTRA_IS_SCANNING = "EXTRA_IS_SCANNING"
const val EXTRA_MAC_ADDRESS = "EXTRA_MAC_ADDRESS"

/**
 * Returns false right after launching the system dialog, so a false result means the request is
 * pending, not refused; callers must check again once the user answers.
 */
fun Activity.hasRequiredPermissions(): Boolean {
    // 1) Собираем нужные разрешения
    val permissions = mutableListOf<String>().apply {
        add(Manifest.permission.BLUETOOTH)
        add(Manifest.permission.BLUETOOTH_ADMIN)
        add(Manifest.permission.BLUETOOTH_ADVERTISE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            add(Manifest.permission.BLUETOOTH_SCAN)
            add(Manifest.permission.BLUETOOTH_CONNECT)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            add(Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // 2) Проверяем отсутствующие разрешения
    val missingPermissions = permissions
        .filter {
            // BLUETOOTH, BLUETOOTH_ADMIN and BLUETOOTH_ADVERTISE are dropped here, so they are
            // never checked or requested. Example on API 33 with only location granted: missing is
            // BLUETOOTH_SCAN, BLUETOOTH_CONNECT and POST_NOTIFICATIONS.
            it != Manifest.permission.BLUETOOTH &&
                    it != Manifest.permission.BLUETOOTH_ADMIN &&
                    it != Manifest.permission.BLUETOOTH_ADVERTISE
        }
        .filter { permission ->
            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
        }

    return if (missingPermissions.isNotEmpty()) {
        // 3) Если каких-то не хватает, запрашиваем
        ActivityCompat.requestPermissions(
            this,
            missingPermissions.toTypedArray(),
            REQUEST_CODE_PERMISSIONS
        )
        false
    } else {
        // 4) Все разрешения есть
        true
    }
}

/**
 * Never prompts, so it works from a service. On API 31+ it needs scan, connect and both location
 * grants, plus FOREGROUND_SERVICE_CONNECTED_DEVICE on API 34+; below 31 only fine location counts.
 */
fun Context.hasRequiredPermissions(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val bluetoothScan = checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        val bluetoothConnect = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

        val connectedDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

        val locationFine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val locationCoarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        bluetoothScan && bluetoothConnect && connectedDevice && locationFine && locationCoarse
    } else {
        val locationFine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        locationFine
    }
}

/**
 * Lint is silenced because notify needs POST_NOTIFICATIONS on API 33+, which this function does
 * not check.
 */
@SuppressLint("MissingPermission")
fun Context.showLockFoundNotification(
    foundDeviceName: String
) {
    // Отдельный интент на открытие замка
    val openIntent = Intent(this, BleScannerService::class.java).apply {
        action = ACTION_CONNECT_DEVICE
        putExtra(EXTRA_MAC_ADDRESS, foundDeviceName)
    }
    // Request code 0 is also used by the toggle intent, but the different actions keep the two
    // PendingIntents distinct; FLAG_UPDATE_CURRENT puts the newest extra into the existing one.
    val openPendingIntent = PendingIntent.getService(
        this, 0, openIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        .setContentTitle("Замок найден")
        .setContentText("Найден $foundDeviceName в диапазоне, открыть?")
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setOngoing(true)
        .setAutoCancel(true)
        .addAction(
            NotificationCompat.Action(
                0,
                "Открыть",
                openPendingIntent
            )
        )

    val nm = NotificationManagerCompat.from(this)
    // The fixed ID makes each new find replace the previous prompt.
    nm.notify(LOCK_FOUND_NOTIFICATION_ID, builder.build())
}

fun Context.createLockNotification(foundDeviceName: String, isScanning: Boolean, isConnectable: Boolean): Notification {
    // This intent carries no extra, so the service must track its own scanning state to flip it.
    val toggleIntent = Intent(this, BleScannerService::class.java).apply {
        action = ACTION_TOGGLE_SCAN
    }
    val togglePendingIntent = PendingIntent.getService(
        this, 0, toggleIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // Формируем текст, отражающий наличие/отсутствие замка
    val stateText = buildString {
        append("Статус: ")
        append(if (isScanning) "Сервис включен." else "Сервис выключен.")
        // The name shows only while scanning; isScanning=false with a name still gives just the
        // off line.
        if (isScanning && foundDeviceName.isNotEmpty()) {
            append("\nОбнаружен замок ").append(foundDeviceName)
        }
    }

    val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        .setContentTitle("Сканер Ble-устройств")
        .setContentText(stateText)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setOngoing(true)
        .setAutoCancel(false)
        .addAction(
            0,
            if (isScanning) "Стоп" else "Начать",
            togglePendingIntent
        )

    return builder.build()
}

/**
 * Recreating an existing channel keeps its importance and only refreshes name and description, so
 * repeated calls are harmless.
 */
fun Context.createNotificationChannel() {
    val channel = NotificationChannel(
        NOTIFICATION_CHANNEL_ID,
        "BLE Scanner",
        NotificationManager.IMPORTANCE_LOW
    )
    channel.description = "BLE scanning status"
    val manager = getSystemService(NotificationManager::class.java)
    manager?.createNotificationChannel(channel)
}
