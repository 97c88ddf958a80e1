/*
 * Robolectric tests of the BLE lock plug-in as Dart would drive it. Each test builds the app's
 * Flutter activity and sends method calls on the flutter_ble_nfc channel through a Dart helper
 * over its engine's DartExecutor. Locks are given as JSON and read back through BlePrefs.
 * Robolectric shadows play the Bluetooth side: a scan result with a hand-built advertisement, and
 * a GATT connection whose callback is wrapped to record writes.
 */
package com.sysanex.flutter_ble_nfc

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.util.Base64
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.vms.Dart
import by.pribevia.cctv.vms.MainActivity
import fastcheck.Fastcheck
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class FlutterBleNfcPluginTest : AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val service = UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc")
    /**
     * The access token is the 16 bytes 0 to 15 in Base64; the open test expects exactly these
     * bytes back in the reply.
     */
    private val token = Base64.encodeToString(ByteArray(16) { it.toByte() }, Base64.NO_WRAP)
    /**
     * The signature key is 32 bytes of 7, which the open test also uses to recompute the HMAC.
     */
    private val signatureKey = Base64.encodeToString(ByteArray(32) { 7 }, Base64.NO_WRAP)
    /**
     * Lock 11 as JSON. Its device_name matches the advertised name, and only the title varies, so
     * overwrites can be seen.
     */
    private fun lock(title: String = "Front door") = """{"id":11,"intercom_id":1,"key":"k11","type":"ble","title":"$title","status":"inactive",
        "distance":70,"open_when_close":false,"notify_when_close":false,"key_data":{"device_name":"LOCK-11","access_token":"$token","signature_key_token":"$signatureKey"}}"""
    private lateinit var activity: MainActivity
    private lateinit var dart: Dart

    @Before
    fun setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = Dart(activity.flutterEngine.dartExecutor)
    }

    private fun call(method: String, arguments: Any? = null) = dart.call("flutter_ble_nfc", method, arguments)

    private val blePermissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        Manifest.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE, Manifest.permission.POST_NOTIFICATIONS)

    private val scanner get() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)

    /** The lock advertises its name and the locks' service; the scan for the stored lock finds it. */
    private fun scanAndFind(): BluetoothDevice {
        shadowOf(app).grantPermissions(*blePermissions)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // The UUID bytes are written most significant first and then reversed, because a 128-bit
        // UUID in an advertisement is sent least significant byte first.
        val uuid = ByteBuffer.allocate(16).putLong(service.mostSignificantBits).putLong(service.leastSignificantBits).array().reversedArray()
        val name = "LOCK-11".toByteArray()
        // The record holds three length-type-value fields. The flags field has length 2, type 1
        // and value 6. The complete local name has type 9 and length 8, for the 7 bytes of
        // LOCK-11. The complete 128-bit service UUID list has type 7 and length 17, for 16 bytes.
        val record = byteArrayOf(2, 1, 6, (name.size + 1).toByte(), 9) + name + byteArrayOf(17, 7) + uuid
        scanner.addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L))
        call("initBleScan", "[${lock()}]")
        return device
    }

    @Test
    fun initBleNfcAnswersOnceAttachedToTheActivity() {
        // call returns the list of replies; initBleNfc answers once, with null.
        assertEquals(listOf(null), call("initBleNfc"))
    }

    @Test
    fun setBleSettingsKeepsOneEntryPerLock() {
        call("setBleSettings", lock())
        call("setBleSettings", lock("Back door"))
        assertEquals(listOf("Back door"), BlePrefs(app).getBleLockDeviceModels().map { it.title })
    }

    @Test
    fun initBleScanAsksForPermissionsThenScansForLocks() {
        val answer = call("initBleScan", "[${lock()}]")
        // With no permissions granted, the scan call asks for them with request code 1001.
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(*blePermissions)
        // The activity's permission answer reaches the plug-in, and by this point the reply
        // checked next is in answer.
        activity.onRequestPermissionsResult(1001, blePermissions, IntArray(blePermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(listOf("Permissions granted, starting BLE scan"), answer)
        assertEquals(service, scanner.activeScans.single().scanFilters().single().serviceUuid!!.uuid)
    }

    @Test
    fun foundLockStatusReachesDart() {
        call("initBleNfc")
        dart.call("flutter_ble_nfc/event", "listen")
        // Dart's EventChannel protocol starts the stream with a "listen" method call, and
        // dart.listen then collects the events; scanAndFind comes after both.
        dart.listen("flutter_ble_nfc/event")
        scanAndFind()
        waitFor { dart.heard.size == 2 }
        // The first event carries the stored lock's own status, inactive; the second, after the
        // scan result, is active with the scan's RSSI of -50.
        assertEquals(listOf("inactive", "active"), dart.heard.map { JSONObject(it as String).getString("status") })
        assertEquals(-50, JSONObject(dart.heard[1] as String).getInt("rssi"))
    }

    @Test
    fun openBleLockAnswersTheLocksChallenge() {
        val device = scanAndFind()
        call("openBleLock", lock())
        waitFor { shadowOf(device).bluetoothGatts.isNotEmpty() }
        Thread.sleep(100)
        val gatt = shadowOf(shadowOf(device).bluetoothGatts.single())
        val challenge = ByteArray(20) { (it * 3).toByte() }
        gatt.addDiscoverableService(BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("6167bf05-f407-43b1-8650-8fd06c7eee5e"),
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0).apply { value = challenge })
            addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("e7add780-b042-4876-aae1-112855353cc1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0))
        })
        // The lock side: records each chunk the app writes.
        val written = mutableListOf<ByteArray>()
        // Here app is the plug-in's GATT callback, not the Application field it shadows.
        val app = gatt.gattCallback
        // The wrapper records each written value and forwards every callback to the plug-in's
        // callback, so the plug-in's flow runs unchanged.
        gatt.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, v: ByteArray, status: Int) = app.onCharacteristicRead(g, c, v, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                written += c.value
                app.onCharacteristicWrite(g, c, status)
            }
        })
        // Connecting starts the plug-in's exchange; the assertions below run without waiting, so
        // every chunk is written within this call.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)

        assertTrue(written.all { it.size <= 20 })
        val sent = written.reduce { a, b -> a + b }
        // The joined bytes start with the message length, and bytes 1 to sent[0] are the
        // Check_response; for example, a first byte of 40 means bytes 1 through 40.
        val response = Fastcheck.Check_response.parseFrom(sent.copyOfRange(1, 1 + sent[0]))
        assertArrayEquals(Base64.decode(token, Base64.DEFAULT), response.signedPart.encryptedToken.toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(Base64.decode(signatureKey, Base64.DEFAULT), "HmacSHA256")) }
        // Expected signature: HMAC-SHA256 keyed with the 32-byte key over the serialized signed
        // part followed by the 20-byte challenge, hashed again with SHA-256 and cut to its first 8
        // bytes.
        val expected = MessageDigest.getInstance("SHA-256").digest(mac.doFinal(response.signedPart.toByteArray() + challenge)).copyOf(8)
        assertArrayEquals(expected, response.signature.toByteArray())
    }

    @Test
    fun bleServiceStartsScanningInTheForegroundAndStops() {
        shadowOf(app).grantPermissions(*blePermissions)
        call("setBleSettings", lock())
        call("startBleService")
        val started = shadowOf(app).nextStartedService
        // The plug-in only sends the start intent; building the service from it runs onCreate and
        // onStartCommand.
        val service = Robolectric.buildService(BleScannerService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(1011, shadowOf(service).lastForegroundNotificationId)
        assertEquals(1, scanner.activeScans.size)
        call("stopBleService")
        assertEquals(started.component, shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun logoutForgetsTheLocksAndStopsTheService() {
        call("setBleSettings", lock())
        call("logout")
        assertTrue(BlePrefs(app).getBleLockDeviceModels().isEmpty())
        // Logout stops BleScannerService even though this test never started it.
        assertEquals(BleScannerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
