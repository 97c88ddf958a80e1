/*
 * Turns configured lock records into Bluetooth LE unlocking. A scan keeps only advertisements that
 * carry the lock service UUID and whose name matches an entry in targetDevices, records them in
 * _devices, and pushes status JSON to Flutter. When a lock is strong enough and marked
 * openWhenClose, it opens a GATT connection, subscribes to the wormhole characteristic, and reads
 * a 20-byte challenge from the fastcheck characteristic. It then writes back a signed,
 * length-prefixed answer in 20-byte chunks through a serialized queue. setBleSettings or
 * setItemBleSettings must fill targetDevices before scan results can match anything, and the
 * credentials must be set before the challenge arrives.
 */
package com.sysanex.flutter_ble_nfc

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Base64
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Process-wide singleton that is only built through getInstance. All connection state lives in
 * this one instance: the current model, the credentials, the GATT handles and the write queue.
 */
class BleManager private constructor(
    val context: Context,
    val prefs: BlePrefs
) {

    /**
     * This is null on hardware without Bluetooth. checkBluetoothAvailability tests for that before
     * any scan.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Mutable because the scanner is null while the adapter is off. startScan fetches it again
     * when it is still null.
     */
    private var scanner = bluetoothAdapter?.bluetoothLeScanner

    private val serviceUuidPID = UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc")
    private val wormholeCharUuid = UUID.fromString("e7add780-b042-4876-aae1-112855353cc1")
    private val fastcheckCharUuid = UUID.fromString("6167bf05-f407-43b1-8650-8fd06c7eee5e")
    private val cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * GATT handles keyed by device MAC address. Scan-thread, GATT-callback and coroutine code all
     * read and change this map, so a concurrent map is used.
     */
    private val gattConnections: MutableMap<String, BluetoothGatt> = ConcurrentHashMap()
    private val writeQueue = mutableListOf<ByteArray>()

    /**
     * Addresses whose connect callback reported success. disconnect removes them again, and a
     * reconnect first drops any address still listed.
     */
    private val connectedDevices = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Filled by setCredentials. While either value is null, buildCheckResponse returns an empty
     * array.
     */
    private var accessTokenB64: String? = null
    private var signatureKeyB64: String? = null

    /**
     * Milliseconds. The same value sets the wait after each connect attempt, the freshness window
     * for scan results in doze mode, and the delay before "opened" falls back to "active".
     */
    private val jobDelay: Long = 6500

    /**
     * The lock currently being opened. connect, disconnect and handleFastcheckResponse report
     * status changes against this object.
     */
    private var model:BleLockDeviceModel? = null

    /**
     * Guards the normal connect path. It is held for the whole jobDelay wait, so at most one
     * attempt runs at a time.
     */
    private val bleLockMutex = Mutex()
    /**
     * Held by the doze loop while it runs.
     */
    private val bleLockMutexDoze = Mutex()

    /**
     * True while a chunk has been handed to the GATT stack and its write callback has not yet
     * pulled the next one.
     */
    private var isWriteInProgress = false

    /**
     * Chooses the branch in connectToDeviceInternal: a single attempt, or a repeating loop.
     */
    var isDozeMode = false
    private var dozeJob: Job? = null

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the other launched jobs or the
     * devices state flow.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Locks without keyData fall under the key "". With duplicate names, the last entry wins.
     */
    private var targetDevices: Map<String, BleLockDeviceModel> = emptyMap() // список ключей

    /**
     * Name of the lock last announced in the notification. stopScan clears it, and a failed GATT
     * connection retries this name.
     */
    var foundCloseDeviceName:String = ""

    val _isScanning = MutableStateFlow(false)
    val isScanning = _isScanning.asStateFlow()

    val _isServiceRunning = MutableStateFlow(false)
    val isServiceRunning = _isServiceRunning.asStateFlow()

    interface BleScanListener {
        fun onScanResult(result: ScanResult)
        fun onScanFailed(errorCode: Int)
    }

    /**
     * Latest scan wrapper per advertised name, including the RSSI and the time it was received.
     */
    private val _devices = MutableStateFlow<Map<String, DeviceModelWrapper>>(emptyMap())

    /**
     * Sorted view of _devices: locks with openWhenClose come first, then stronger RSSI. Example: A
     * at -60 dBm without auto-open and B at -80 dBm with it gives B, then A. The doze loop takes
     * the first fresh entry of this order.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val devices: StateFlow<List<Pair<String, DeviceModelWrapper>>> = _devices
        .debounce(10)
        .map { map ->
            map.entries
                .sortedWith(
                    compareByDescending<Map.Entry<String, DeviceModelWrapper>> { (k, _)-> targetDevices[k]?.openWhenClose == true }
                        .thenByDescending { (_, v) -> v.rssi }
                )
                .map { e -> e.key to e.value }
        }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Receives every match from internalScanCallback and decides whether the advertiser is a
     * configured lock and whether to open it.
     */
    private val listener = object : BleScanListener {
        @SuppressLint("MissingPermission")
        override fun onScanResult(result: ScanResult) {
            // Advertisements without a name, or with a name not in targetDevices, are ignored.
            val deviceName = result.scanRecord?.deviceName ?: return
            val device = targetDevices[deviceName] ?: return

            // Only advertisements that list the lock service UUID go on.
            if (result.scanRecord?.serviceUuids?.any { it.uuid.toString() == serviceUuidPID.toString() } == true) {
                // The RSSI is written into the shared model object, so the JSON sent to Flutter
                // carries the current signal.
                device.rssi = result.rssi

                // With a null status nothing changes. The current status is re-sent, so Flutter
                // sees the new RSSI, unless the status is still null.
                sendLockStatus(device, null)

                _devices.update { currentDevices ->
                    currentDevices.toMutableMap().apply {
                        put(deviceName, DeviceModelWrapper(result.device, result.scanRecord!!, System.currentTimeMillis(), result.rssi))
                    }
                }

                // Re-keys the same object under keyData.deviceName and replaces the map rather
                // than mutating it, so readers holding the old map are not disturbed.
                targetDevices = targetDevices.toMutableMap().apply {
                    put(device.keyData?.deviceName ?: "", device)
                }

                // The notification is posted only when the nearest-lock name changes, so repeated
                // advertisements from one lock do not repost it.
                if (deviceName != foundCloseDeviceName) {
                    foundCloseDeviceName = deviceName
                    val notification = context.createLockNotification(foundCloseDeviceName, isScanning.value, true)
                    NotificationManagerCompat.from(context).notify(LOCK_NOTIFICATION_ID, notification)
                    Log.d("BleManager", "foundCloseDeviceName 1 = ${foundCloseDeviceName}" +
                            ", rssi = ${result.rssi}" +
                            ", device.distance = ${device.distance}")
                }
                sendLockStatus(device,"active")

                // Example: distance 70 with RSSI -65 gives -65 >= -70, which passes. RSSI -75
                // fails.
                val hasRssiAccess = hasRssiAccess(result.rssi, device.distance)
                val openWhenClose = device.openWhenClose

                if (hasRssiAccess && openWhenClose) {
                    connectToDeviceName(deviceName)
                }
            }
        }

        // Only clears the scanning flag. No retry is started here.
        override fun onScanFailed(errorCode: Int) {
            _isScanning.value = false
            Log.e("BleManager", "Scan failed with error: $errorCode")
        }
    }


    /**
     * Posts to the main looper, where the Flutter event sink must be called. The equality check
     * runs at post time, so repeating the same status sends nothing. A null newStatus re-sends the
     * current status without changing it.
     */
    @SuppressLint("MissingPermission")
    private fun sendLockStatus(device:BleLockDeviceModel, newStatus: String?) {
        Handler(Looper.getMainLooper()).post {
            if(device.status == newStatus) {
                return@post
            }
            if(newStatus != null)
                device.status = newStatus

            val json = BleLockDeviceJsonHelper.toJson(device)
            FlutterBleNfcPlugin.eventSink?.success(json)

            Log.d("BleManager", "sendLockStatus *** newStatus - $newStatus")
        }
    }

    /**
     * Connects only to a lock already present in the scan cache. A configured lock that has not
     * been scanned is reported as "inactive" instead. Exceptions are printed and swallowed.
     */
    @SuppressLint("MissingPermission")
    fun connectToDeviceName(deviceName: String) {
        if (!context.hasRequiredPermissions()) return
        try {
            val exists = _devices.value.entries.find { it.key == deviceName }
            if(exists != null) {
                connectToDeviceInternal(exists.value.scanRecord.deviceName)
                return
            }

            val lock = targetDevices[deviceName]
            if (lock != null) {
                sendLockStatus(lock, "inactive")
                Log.e("BleManager", "openBleLock: Device with name '$deviceName' not found among scanned devices.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    /**
     * In normal mode this makes one attempt guarded by a mutex. In doze mode it starts a single
     * background loop that keeps opening the best fresh, in-range, auto-open lock until isDozeMode
     * turns false or the job is cancelled.
     */
    @SuppressLint("MissingPermission")
    fun connectToDeviceInternal(deviceName: String?) {
        if(!isDozeMode) {
            scope.launch {
                // tryLock drops a second request rather than queueing it. This includes the retry
                // started from the GATT error path while this attempt is still waiting.
                if (!bleLockMutex.tryLock()) {
                    Log.d("BleManager", "Подключения уже выполняется, игнорируем запрос")
                    return@launch
                }

                try {
                    // Ищем устройство по имени в кэше сканирования
                    val wrapper = _devices.value[deviceName] ?: return@launch
                    // The model and credentials come from the list persisted in prefs. Any
                    // credentials set just before by openBleLock are replaced when a match is
                    // found.
                    val lock = prefs.getBleLockDeviceModels().firstOrNull { it.keyData?.deviceName == deviceName }
                    if (lock != null) {
                        model = lock
                        setCredentials(model?.keyData?.accessToken ?: "", model?.keyData?.signatureKeyToken ?: "")
                        
                        Log.d("BleManager", "connectToDeviceInternal deviceName = ${deviceName}, wrapper.rssi = ${wrapper.rssi}")
                        // A stale connection to the same address is closed before a new one is
                        // opened.
                        if(connectedDevices.value.contains(wrapper.device.address)) {
                            disconnect(wrapper.device.address)
                            Log.d("BleManager", "DISCONNECT contains wrapper.device.address = ${wrapper.device.address}, connectedDevices = ${connectedDevices.toString()}")
                        }

                        var isReadCharacteristic = false
                        // The callback fires true on STATE_CONNECTED, before services are
                        // discovered or the challenge is answered.
                        connect(wrapper.device) { state ->
                            if (state) {
                                isReadCharacteristic = true
                                connectedDevices.value += wrapper.device.address
                                Log.d("BleManager", "Успешное подключение ${wrapper.device.address}")
                            } else {
                                disconnect(wrapper.device.address)
                                Log.d("BleManager", "Попытка подключения не удалась ${wrapper.device.address}")
                            }
                        }

                        // Fixed wait. The result is judged only by whether the connect callback
                        // succeeded during this window.
                        delay(jobDelay)

                        if (isReadCharacteristic) {
                            Log.d("BleManager", "Успешное подключение, продолжаем ${wrapper.device.address}")

                            return@launch
                        }
                        else {
                            Log.d("BleManager", "Попытка подключения не удалась ${wrapper.device.address}")
                        }
                    }
                } finally {
                    bleLockMutex.unlock()
                }
            }
        }
        else {
            // Only one doze loop may run. Later calls return while the loop is active.
            if (dozeJob?.isActive == true) {
                Log.d("BleManager", "Цикл подключения уже активен, пропускаем новый вызов")
                return
            }

            dozeJob = scope.launch {
                bleLockMutexDoze.lock()

                try {
                    while (isDozeMode) {
                        // A lock that no scan reported during the last connect cycle is out of range.
                        val wrapperPair = devices.value.firstOrNull { System.currentTimeMillis() - it.second.time < jobDelay }
                        // Example: at time 10000 an entry seen at 4000 is fresh (6000 < 6500). One
                        // seen at 3000 is not.
                        devices.value.forEach { (key, wrapper) ->
                            Log.d("BleManager", "Device $key has RSSI ${wrapper.rssi}dBm")
                        }

                        // Each skip reason waits 2 seconds before checking again, so the loop does
                        // not spin while no lock qualifies.
                        if (wrapperPair == null) {
                            Log.d("BleManager", "wrapperPair is null")

                            delay(2000)
                            continue
                        }

                        val model = prefs.getBleLockDeviceModels().firstOrNull { it.keyData?.deviceName == wrapperPair.first }
                        if (model == null) {
                            Log.d("BleManager", "cycle - model is null")

                            delay(2000)
                            continue
                        }
                        
                        val wrapper = wrapperPair.second
                        if(!model.openWhenClose) {
                            Log.d("BleManager", "Auto‑open отключён, пропускаем попытку")

                            delay(2000)
                            continue
                        }

                        if(!hasRssiAccess(wrapper.rssi, model.distance)) {
                            Log.d("BleManager", "Вне диапазона, ждём")

                            delay(2000)
                            continue
                        }

                        // The local model shadows the field, so this is written explicitly to set
                        // the lock that status reports go to.
                        this@BleManager.model = model
                        setCredentials(model.keyData?.accessToken ?: "", model.keyData?.signatureKeyToken ?: "")

                        Log.d("BleManager", "connectToDeviceInternal deviceName = ${deviceName}, wrapper.device = ${wrapper.device}, wrapper.rssi = ${wrapper.rssi}")
                        if(connectedDevices.value.contains(wrapper.device.address)) {
                            disconnect(wrapper.device.address)
                            Log.d("BleManager", "DISCONNECT contains wrapper.device.address = ${wrapper.device.address}, connectedDevices = ${connectedDevices.toString()}")
                        }

                        var isReadCharacteristic = false
                        connect(wrapper.device) { state ->
                            if (state) {
                                isReadCharacteristic = true
                                connectedDevices.value += wrapper.device.address
                                Log.d("BleManager", "Успешное подключение")
                            } else {
                                disconnect(wrapper.device.address)
                                Log.d("BleManager", "Попытка подключения не удалась")
                            }
                        }

                        // The loop continues after a success as well, so a lock that stays fresh
                        // and in range is opened again on the next pass.
                        delay(jobDelay)

                        if (isReadCharacteristic) {
                            Log.d("BleManager", "Успешное подключение, продолжаем цикл")
                        }
                        else {
                            Log.d("BleManager", "Попытка подключения не удалась, пробуем снова через 4 секунды...")
                        }
                    }
                }
                finally {
                    try {
                        if(!bleLockMutexDoze.tryLock()) {
                            bleLockMutexDoze.unlock()
                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Reports "opening", replaces any earlier handle for the address, and opens a direct LE GATT
     * connection (autoConnect false). All later steps are driven by the callback object below.
     */
    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice, callback: (Boolean) -> Unit) {
        model?.let {
            sendLockStatus(it,"opening")
        }
        // Closing the previous handle first means at most one BluetoothGatt per address.
        gattConnections.remove(device.address)?.close()
        val gatt = device.connectGatt(context, false, object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                when(status) {
                    BluetoothGatt.GATT_SUCCESS -> {
                        when(newState) {
                            BluetoothProfile.STATE_CONNECTED -> {
                                Handler(Looper.getMainLooper()).post {
                                }
                                model?.let {
                                    sendLockStatus(it, "opened")
                                }
                                // Service discovery leads on to onServicesDiscovered, which starts
                                // the challenge exchange.
                                gatt?.discoverServices()
                                callback(true)
                            }
                            BluetoothProfile.STATE_DISCONNECTED -> {
                                callback(false)
                            }
                        }
                    }
                    // On status 133 or GATT_FAILURE, normal mode restarts the scan and retries.
                    // stopScan clears foundCloseDeviceName and _devices, so both are captured
                    // first. The saved entries are merged back, with newer scans overriding them,
                    // so the retry can still find the wrapper. Thread.sleep blocks the GATT
                    // callback thread for 100 ms.
                    133, BluetoothGatt.GATT_FAILURE -> {
                        Log.d("BleManager", "ERROR **** status = $status")
                        model?.let {
                            sendLockStatus(it,"active")
                        }
                        callback(false)
                        if(!isDozeMode) {
                            val retryName = foundCloseDeviceName
                            val retryDevices = _devices.value
                            stopScan()

                            Thread.sleep(100)

                            startScan()
                            _devices.update { retryDevices + it }

                            connectToDeviceInternal(retryName)
                        }
                    }
                    else -> callback(false)
                }
            }

            // Enables wormhole notifications, then reads the fastcheck challenge. Android GATT
            // runs one operation at a time, so when the descriptor write starts, the read is left
            // to onDescriptorWrite.
            override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect(device.address)
                    return
                }

                val service = gatt?.getService(serviceUuidPID)
                if (gatt == null || service == null) {
                    disconnect(device.address)
                    return
                }
                // Turns on local delivery of notifications. The device itself is switched on by
                // the descriptor write below.
                gatt.setCharacteristicNotification(service.getCharacteristic(wormholeCharUuid), true)
                val cccd = service.getCharacteristic(wormholeCharUuid)?.getDescriptor(cccdUuid)
                if (cccd != null) {
                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    if (gatt.writeDescriptor(cccd)) return
                }

                Thread.sleep(10)

                // fastcheck
                val ftChar = service.getCharacteristic(fastcheckCharUuid)
                Thread.sleep(10)
                // readCharacteristic returns false while another operation is pending. The loop
                // retries it up to 1000 more times without waiting between tries.
                var isReadCharacteristic = gatt.readCharacteristic(ftChar)

                var counter = 0
                while (!isReadCharacteristic) {
                    Log.d("BluetoothGattCallback", "counter = $counter")
                    isReadCharacteristic = gatt.readCharacteristic(ftChar)
                    counter++

                    if (counter == 1000) {
                        break
                    }
                }
                Log.d("BluetoothGattCallback", "fastcheckCharUuid: isReadCharacteristic = $isReadCharacteristic")
            }

            // Only a fastcheck read, which carries the challenge, is acted on.
            override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                value: ByteArray,
                status: Int
            ) {
                Log.d("BluetoothGattCallback", "onCharacteristicRead: characteristic.uuid = ${characteristic.uuid}")
                if (characteristic.uuid == fastcheckCharUuid) {
                    characteristic.value?.let { handleFastcheckResponse(it) }
                }
            }

            // Only wormhole notifications are acted on.
            override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                value: ByteArray
            ) {
                Log.d("BluetoothGattCallback", "onCharacteristicChanged: characteristic.uuid = ${characteristic.uuid}")
                if (characteristic.uuid == wormholeCharUuid) {
                    characteristic.value?.let { handleWormholeNotification(it) }
                }
            }

            // Older Android versions call these two-argument forms. They forward to the newer
            // signatures so both paths behave the same.
            @Deprecated("Deprecated in Java")
            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
            }

            @Deprecated("Deprecated in Java")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
            }

            // Each write completion pulls the next queued chunk, which keeps only one write
            // outstanding.
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                Log.d("BluetoothGattCallback", "onCharacteristicWrite: ${characteristic.uuid}, status = $status")
                writeNext()
            }

            // After the subscription write, successful or not, the challenge read is issued. This
            // continues the chain left off in onServicesDiscovered.
            override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
                Log.d("BluetoothGattCallback", "onDescriptorWrite: descriptor?.characteristic?.uuid = ${descriptor?.characteristic?.uuid}")
                if(descriptor?.characteristic?.uuid == wormholeCharUuid) {
                    if(status != BluetoothGatt.GATT_SUCCESS) {
                        Log.e("BluetoothGattCallback", "Failed to subscribe to wormhole")
                    }
                    gatt?.let { g -> g.getService(serviceUuidPID)?.getCharacteristic(fastcheckCharUuid)?.let { g.readCharacteristic(it) } }
                }
            }
        }, BluetoothDevice.TRANSPORT_LE)

        // Stored by address so that disconnect, writeNext and logout can find the handle.
        gattConnections[device.address] = gatt!!
    }

    /**
     * Must run before a challenge arrives, because buildCheckResponse reads these fields at that
     * moment.
     */
    fun setCredentials(accessTokenB64: String, signatureKeyB64: String) {
        this.accessTokenB64 = accessTokenB64
        this.signatureKeyB64 = signatureKeyB64
    }

    /**
     * Expects exactly 20 bytes: 8 bytes of nonce, then 12 bytes of packed name. Any other size is
     * dropped. After jobDelay, a status still at "opened" is moved back to "active".
     */
    private fun handleFastcheckResponse(data: ByteArray) {
        if (data.size != 20) {
            Log.e("BleManager", "Invalid challenge size")
            return
        }
        val nonce = data.copyOfRange(0, 8)
        val packedName = data.copyOfRange(8, 20)
        val response = buildCheckResponse(nonce, packedName)
        sendResponse(response)

        Handler(Looper.getMainLooper()).postDelayed({
            if (model?.status == "opened") {
                model?.let {
                    sendLockStatus(it,"active")
                }
            }
        }, jobDelay)
    }

    /**
     * Signs the 20-byte nonce plus name with the stored credentials through ProtoHelper. The extra
     * arguments are passed through as they stand.
     */
    private fun buildCheckResponse(nonce: ByteArray, packedName: ByteArray): ByteArray {
        val accessToken = accessTokenB64 ?: run {
            Log.e("BleManager", "Credentials not set")
            return ByteArray(0)
        }
        val signatureKey = signatureKeyB64 ?: run {
            Log.e("BleManager", "Credentials not set")
            return ByteArray(0)
        }
        return ProtoHelper.buildResponse(nonce + packedName, accessToken, signatureKey, 99, 0, byteArrayOf())
    }

    /**
     * Frames the answer with a 1-byte length prefix. Keeping the size under 128 keeps the value
     * positive as a signed byte. Example: a 45-byte response becomes 46 bytes, sent as chunks of
     * 20, 20 and 6. An empty response goes out as a single byte, 0.
     */
    private fun sendResponse(response: ByteArray) {
        if (response.size >= 128) {
            Log.e("BleManager", "Response too long: ${response.size} bytes")
            return
        }
        val full = byteArrayOf(response.size.toByte()) + response
        full.toList().chunked(20).forEach { chunk ->
            enqueueWrite(chunk.toByteArray())
        }
    }

    /**
     * The payload is Base64 text. If it decodes to a string containing HELO, the first stored
     * connection is closed. With no connection, first() throws, and the generic catch logs it.
     */
    private fun handleWormholeNotification(data: ByteArray) {
        try {
            val decodedBytes = Base64.decode(data, Base64.DEFAULT)
            val decodedString = String(decodedBytes, Charsets.UTF_8)

            if(decodedString.contains("HELO")) {
                Log.d("BleManager", "Access granted, disconnecting...")
                disconnect(gattConnections.keys.first())
            }

            Log.d("BleManager", "Decoded data: $decodedString")
            Log.d("BleManager", "Decoded bytes: ${decodedBytes.contentToString()}")
        } catch (e: IllegalArgumentException) {
            Log.e("BleManager", "Base64 decoding error: ${e.message}")
        } catch (e: Exception) {
            Log.e("BleManager", "Unexpected error: ${e.message}")
        }
        Log.d("BleManager", "Raw data: ${data.contentToString()}")
    }

    /**
     * Works on an unknown address too: the null-safe calls do nothing, but the status is still set
     * to "active" and the address is removed from connectedDevices.
     */
    @SuppressLint("MissingPermission")
    fun disconnect(address: String) {
        model?.let {
            sendLockStatus(it,"active")
        }
        Log.d("BleManager", "disconnecting... address = $address")
        gattConnections[address]?.disconnect()
        gattConnections[address]?.close()
        gattConnections.remove(address)
        connectedDevices.value -= address
    }

    /**
     * A report delay of 0 means no batching, so each matching advertisement reaches onScanResult
     * as it arrives.
     */
    private fun defaultScanSettings(): ScanSettings {
        return ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setNumOfMatches(ScanSettings.MATCH_NUM_FEW_ADVERTISEMENT)
            .setReportDelay(0L)
            .build()
    }

    /**
     * Lets the Bluetooth stack discard other advertisers before they reach the listener.
     */
    private fun defaultScanFilters(): List<ScanFilter> {
        return listOf(
            ScanFilter.Builder().setServiceUuid(ParcelUuid(serviceUuidPID)).build()
        )
    }

    /**
     * Sends the head of the queue to the fastcheck characteristic of the first stored connection.
     * With no connection, the queue is emptied. If a write cannot start, that chunk is dropped and
     * the next one is tried at once, recursively.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    private fun writeNext() {
        if (writeQueue.isEmpty()) {
            isWriteInProgress = false
            return
        }

        isWriteInProgress = true

        val dataToWrite = writeQueue.removeAt(0).let { original ->
            original.copyOfRange(0, original.size)
        }

        Log.d("BleManager", "writeNext data 1 = ${String(dataToWrite)}")

        var gatt = gattConnections.firstNotNullOfOrNull { it.value } ?: run {
            writeQueue.clear()
            isWriteInProgress = false
            return
        }
        val service = gatt.getService(serviceUuidPID)
        val characteristic = service?.getCharacteristic(fastcheckCharUuid)
        if (characteristic != null) {
            characteristic.value = dataToWrite
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            if (!gatt.writeCharacteristic(characteristic)) {
                Log.e("BleManager", "Failed to write characteristic")
                writeNext()
            } else {
                Log.d("BleManager", "Writing ${dataToWrite.size} bytes to fastcheck characteristic")
            }
        } else {
            Log.e("BleManager", "Fastcheck characteristic not found")
            writeNext()
        }
    }

    /**
     * Starts the chain only when idle. Otherwise the chunk waits for onCharacteristicWrite to
     * reach it.
     */
    @Synchronized
    private fun enqueueWrite(data: ByteArray) {
        writeQueue.add(data)
        if (!isWriteInProgress)
            writeNext()
    }

    /**
     * Inserts or replaces one lock by deviceName, persists the whole list, and rebuilds
     * targetDevices. A current model is swapped for the entry matching foundCloseDeviceName, which
     * is null when no entry matches.
     */
    fun setItemBleSettings(data: String) {
        try {
            Log.d("BleManager", "setItemBleSettings - received data")
            
            val lockObj = JSONObject(data)
            Log.d("BleManager", "setItemBleSettings - parsed lockObj")
            
            val newLock = BleLockDeviceJsonHelper.fromJsonObj(lockObj)

            if(newLock == null) {
                Log.e("BleManager", "setItemBleSettings - failed to parse newLock from JSON")
                return
            }
            
            // Get current lock list
            val currentLockList = prefs.getBleLockDeviceModels().toMutableList()
            
            // Find existing lock by deviceName or add new one
            val existingIndex = currentLockList.indexOfFirst { 
                // Locks that both lack keyData compare as equal here, so one replaces the other.
                it.keyData?.deviceName == newLock.keyData?.deviceName 
            }
            
            Log.d("BleManager", "setItemBleSettings - found index for deviceName '${newLock.keyData?.deviceName}': $existingIndex")
            
            if (existingIndex >= 0) {
                currentLockList[existingIndex] = newLock
            } else {
                currentLockList.add(newLock)
            }
            
            // Convert back to JSON array
            val jsonArray = org.json.JSONArray()
            currentLockList.forEach { lock ->
                jsonArray.put(BleLockDeviceJsonHelper.toJsonObject(lock))
                Log.d("BleManager", "setItemBleSettings - added to jsonArray: deviceName=${lock.keyData?.deviceName}, id=${lock.id}")
            }
            
            val newJsonString = jsonArray.toString()
            Log.d("BleManager", "setItemBleSettings - new JSON string length: ${newJsonString.length}")
            
            // Update preferences and re-initialize
            prefs.setBleInitData(newJsonString)
            Log.d("BleManager", "setItemBleSettings - saved to prefs.bleInitData")
            
            // Re-initialize with updated data
            targetDevices = currentLockList.associateBy { it.keyData?.deviceName ?: "" }
            Log.d("BleManager", "setItemBleSettings - updated targetDevices size: ${targetDevices.size}")
            
            if (model != null) {
                model = targetDevices[foundCloseDeviceName]
                Log.d("BleManager", "setItemBleSettings - updated model for foundCloseDeviceName: $foundCloseDeviceName")
            }
            
            Log.d("BleManager", "setItemBleSettings - successfully updated lock device: ${newLock.keyData?.deviceName}")
            
        } catch (e: Exception) {
            Log.e("BleManager", "setItemBleSettings - exception occurred", e)
            e.printStackTrace()
        }
    }

    /**
     * Replaces the whole lock list. The raw string is saved before parsing, so it is stored even
     * when parsing later fails. Entries that cannot be parsed are skipped.
     */
    fun setBleSettings(data:String) {
        try {
            Log.d("BleManager", "setBleSettings - received data")
            Log.d("BleManager", "setBleSettings - data length: ${data.length}")
            
            prefs.setBleInitData(data)
            Log.d("BleManager", "setBleSettings - saved to prefs.bleInitData")

            val jsonArray = JSONArray(data)
            Log.d("BleManager", "setBleSettings - parsed JSONArray length: ${jsonArray.length()}")

            val lockList: MutableList<BleLockDeviceModel> = mutableListOf()
            for (i in 0 until jsonArray.length()) {
                val lockObj: JSONObject = jsonArray.getJSONObject(i)
                Log.d("BleManager", "setBleSettings - lockObj[$i] read")
                
                val model = BleLockDeviceJsonHelper.fromJsonObj(lockObj)
                if(model != null) {
                    lockList.add(model)
                    Log.d("BleManager", "setBleSettings - added model[$i]: deviceName=${model.keyData?.deviceName}, id=${model.id}")
                } else {
                    Log.e("BleManager", "setBleSettings - failed to parse model[$i]")
                }
            }

            Log.d("BleSettings", "setBleSettings - final lockList size: ${lockList.size}")
            targetDevices = lockList.associateBy { it.keyData?.deviceName ?: "" }
            Log.d("BleManager", "setBleSettings - created targetDevices with size: ${targetDevices.size}")

            // The model is refreshed only when a connection model exists and a nearby lock name is
            // known. Otherwise it is left as it was.
            if(model != null && foundCloseDeviceName.length>0) {
                model = targetDevices[foundCloseDeviceName]
                Log.d("BleManager", "setBleSettings - updated model for foundCloseDeviceName: $foundCloseDeviceName")
            }
            
            Log.d("BleManager", "setBleSettings - successfully initialized targetDevices")
        } catch (e: Exception) {
            Log.e("BleManager", "setBleSettings - exception occurred", e)
            e.printStackTrace()
        }
    }

    /**
     * Sets credentials from the supplied JSON and connects by name. Parse failures or a null
     * result end the call silently, apart from the log.
     */
    @SuppressLint("MissingPermission")
    fun openBleLock(jsonData: String) {
        Log.d("BleManager", "openBleLock received json")
        try {
            val lock = BleLockDeviceJsonHelper.fromJson(jsonData) ?: return
            setCredentials(lock.keyData?.accessToken ?: "", lock.keyData?.signatureKeyToken ?: "")
            connectToDeviceName(lock.keyData?.deviceName ?: "")
        } catch (e: JSONException) {
            Log.e("BleManager", "openBleLock: JSON parsing error", e)
        }
    }

    /**
     * Same as the JSON overload, but takes an already parsed model.
     */
    @SuppressLint("MissingPermission")
    fun openBleLock(lockDevice: BleLockDeviceModel) {
        Log.d("BleManager", "openBleLock received id: ${lockDevice.id}")
        try {
            setCredentials(lockDevice.keyData?.accessToken ?: "", lockDevice.keyData?.signatureKeyToken ?: "")
            connectToDeviceName(lockDevice.keyData?.deviceName ?: "")
        } catch (e: JSONException) {
            Log.e("BleManager", "openBleLock: JSON parsing error", e)
        }
    }

    /**
     * Starts the system enable-Bluetooth screen when the adapter is off. NEW_TASK is needed
     * because the stored context is the application context, not an Activity.
     */
    fun checkBluetoothAvailability(): Boolean {
        if (bluetoothAdapter == null) {
            Log.e("BleManager", "Bluetooth not supported")
            return false
        }
        if (bluetoothAdapter.isEnabled.not()) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            Log.e("BleManager", "Bluetooth isEnabled = ${bluetoothAdapter.isEnabled.not()}")
            return false
        }
        return true
    }

    /**
     * Does nothing while already scanning, or when Bluetooth or permissions are missing. The flag
     * is set only after startScan returns without throwing.
     */
    @SuppressLint("MissingPermission")
    fun startScan() {
        Log.d("BleManager", "START_SCAN")

        if (scanner == null) scanner = bluetoothAdapter?.bluetoothLeScanner

        if (!checkBluetoothAvailability() || !context.hasRequiredPermissions()) return
        if (_isScanning.value) return

        try {
            val settings = defaultScanSettings()
            val filters = defaultScanFilters()
            scanner?.startScan(filters, settings, internalScanCallback)
            _isScanning.value = true
        } catch (e: Exception) {
            Log.e("BleManager", "Error starting scan", e)
            _isScanning.value = false
            e.printStackTrace()
        }
    }

    /**
     * Also clears the nearest-lock name and the scan cache, so a later scan starts from an empty
     * device list.
     */
    @SuppressLint("MissingPermission")
    fun stopScan() {
        try {
            Log.d("BleManager", "STOP_SCAN, foundCloseDeviceName = ${foundCloseDeviceName}")
            foundCloseDeviceName = ""

            scanner?.stopScan(internalScanCallback)
            _isScanning.value = false
            clearDevices()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the scan on or off based on the current flag.
     */
    fun toggleScan() {
        if (_isScanning.value) stopScan() else startScan()
    }

    fun isConnected(device: BluetoothDevice): Boolean =
        connectedDevices.value.contains(device.address)

    /**
     * Devices reappear only as new advertisements arrive.
     */
    fun clearDevices() {
        _devices.value = emptyMap()
    }

    /**
     * Order: clear the cache, stop the doze loop, close every connection using a snapshot of the
     * keys, clear the stored data, then stop the service.
     */
    fun logout() {
        clearDevices()
        dozeJob?.cancel()
        gattConnections.keys.toList().forEach { disconnect(it) }
        prefs.logout()
        BleScannerService.stopService(context) // останавливаем сервис
    }

    /**
     * This same instance must be passed to both startScan and stopScan, or the stop would not
     * match the running scan.
     */
    private val internalScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) = listener.onScanResult(result)
        override fun onScanFailed(errorCode: Int) = listener.onScanFailed(errorCode)
    }

    /**
     * distance is a positive threshold in dBm. The lock is in range when RSSI >= -distance.
     */
    fun hasRssiAccess(rssi:Int, distance:Double):Boolean {
        return rssi >= distance*-1
    }

    /**
     * Double-checked creation on a volatile field. Calls after the first return the existing
     * instance and ignore their prefs argument.
     */
    companion object {
        @Volatile private var INSTANCE: BleManager? = null

        fun getInstance(context: Context, prefs: BlePrefs): BleManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BleManager(context.applicationContext, prefs).also { INSTANCE = it }
            }
        }
    }
}
