package com.sysanex.flutter_ble_nfc

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.util.Log
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Host card emulation service that routes each command APDU by its class byte. It keeps a small
 * session state: DESELECTED, then SELECTED after a matching SELECT, then ACTIVE_DEVICE after the
 * 0xF0/0x00 command. Only onDeactivated returns it to DESELECTED.
 */
class MyHostApduService : HostApduService() {

    companion object {
        private const val TAG = "MyHostApduService"


        // ISO 7816/AID logic for Host-Based Card Emulation
        private const val CONSTANT_AID = "F0536875736861"

        private const val R_APDU_ISO_SUCCESS = 0x9000
        private const val R_APDU_ISO_CLASS_NOT_SUPPORTED = 0x6E00
        private const val R_APDU_ISO_INSTRUCTION_NOT_SUPPORTED = 0x6D00
        private const val R_APDU_ISO_WRONG_PARAMETER_VALUE = 0x6A80
        private const val R_APDU_ISO_COMMAND_ABORTED = 0x6F00
        private const val R_APDU_SHUSHA_INSTRUCTION_NOT_SUPPORTED = 0x6A86
        private const val R_APDU_SHUSHA_WRONG_PARAMETER_VALUE = 0x6A82
        private const val R_APDU_SHUSHA_INVALID_STATE = 0x6A84
        private const val R_APDU_SHUSHA_NE_TOO_SMALL = 0x6B00
    }

    private val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"


    /**
     * The order is strict. SELECT is accepted only in DESELECTED, activation only in SELECTED, and
     * device info only in ACTIVE_DEVICE.
     */
    enum class State {
        DESELECTED,
        SELECTED,
        ACTIVE_DEVICE
    }

    private lateinit var shushaAid: ByteArray
    private var state: State = State.DESELECTED


    //Device state fields
    private var deviceSerial: String? = null
    private var deviceRevision: Long = 0L
    private var firmwareVersion: Long = 0L
    private var objectId: Long = 0L
    private var deviceId: Long = 0L

    private var lockDeviceManager: LockDeviceManager? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate: MyHostApduService")

        lockDeviceManager = LockDeviceManager.getInstance()

        // Convert the AID hex string to byte[] for matching
        // "F0536875736861" -> 7 bytes
        val aidLength = CONSTANT_AID.length / 2
        shushaAid = ByteArray(aidLength)
        for (i in 0 until aidLength) {
            val index = i * 2
            val high = Character.digit(CONSTANT_AID[index], 16)
            val low = Character.digit(CONSTANT_AID[index + 1], 16)
            // High nibble shifted left 4 plus low nibble. For example, "F0" gives 15 shl 4 + 0 =
            // 240, stored as the signed byte -16.
            shushaAid[i] = ((high shl 4) + low).toByte()
        }
        state = State.DESELECTED
    }

    override fun onDeactivated(reason: Int) {
        Log.d(TAG, "onDeactivated: reason=$reason")
        // Clear states
        deviceSerial = null
        deviceRevision = 0L
        firmwareVersion = 0L
        objectId = 0L
        deviceId = 0L
        state = State.DESELECTED
    }

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        Log.d(TAG, "Received APDU: ${toHexString(commandApdu)}")
        return try {
            // getOrNull yields null on an empty array, so an empty command gets 6F00 instead of an
            // index exception.
            val apduClassNullable = commandApdu.getOrNull(0)
            if (apduClassNullable == null) {
                // Not enough data for class, so return generic ISO_COMMAND_ABORTED
                return createResponseApdu(R_APDU_ISO_COMMAND_ABORTED)
            }
            // Class byte compared as unsigned value
            when (apduClassNullable.toInt() and 0xFF) {
                0x00 -> executeIsoCommand(commandApdu)
                0x80 -> executeSimpleLockCommand(commandApdu)
                0xF0 -> executeDeviceCommand(commandApdu)
                else -> {
                    Log.e(TAG, "Unsupported APDU class: ${apduClassNullable.toInt()}")
                    createResponseApdu(R_APDU_ISO_CLASS_NOT_SUPPORTED)
                }
            }
        } catch (e: Exception) {
            // Any exception from a handler becomes 6F00, so the reader always receives a status
            // word.
            Log.e(TAG, "Error processing APDU", e)
            createResponseApdu(R_APDU_ISO_COMMAND_ABORTED)
        }
    }

    /**
     * Handle ISO class commands (APDU class=0x00).
     * Only instruction INS=0xA4 is supported (SELECT).
     */
    private fun executeIsoCommand(apdu: ByteArray): ByteArray {
        Log.d(TAG, "executeIsoCommand: MyHostApduService")
        // Instruction is byte #1 in the standard APDU
        val insValueNullable = apdu.getOrNull(1)
        if (insValueNullable == null) {
            // Not even enough data for an ISO instruction
            return createResponseApdu(R_APDU_ISO_COMMAND_ABORTED)
        }
        // Masking is needed because 0xA4 arrives as the signed byte -92 and would never match.
        val insValue = insValueNullable.toInt() and 0xFF
        return when (insValue) {
            0xA4 -> commandIsoSelect(apdu)
            else -> {
                Log.e(TAG, "Unsupported ISO instruction: $insValue")
                createResponseApdu(R_APDU_ISO_INSTRUCTION_NOT_SUPPORTED)
            }
        }
    }

    /**
     * Implement SELECT (INS=0xA4).
     * Only the AID in 'shushaAid' is accepted.
     */
    private fun commandIsoSelect(apdu: ByteArray): ByteArray {
        Log.d(TAG, "commandIsoSelect: MyHostApduService")

        // Must be in DESELECTED state to be considered "selecting Shusha app"
        if (state != State.DESELECTED) {
            Log.e(TAG, "SELECT error: Invalid state (already selected?)")
            return createResponseApdu(R_APDU_ISO_COMMAND_ABORTED)
        }
        // Check whether shushaAid occurs anywhere in the command
        // The whole APDU, header included, is scanned, so the AID matches at any offset.
        if (apdu.containsSubarray(shushaAid)) {
            state = State.SELECTED
            return createResponseApdu(R_APDU_ISO_SUCCESS)
        }
        // AID mismatch
        Log.e(TAG, "SELECT error: AID does not match")
        return createResponseApdu(R_APDU_ISO_WRONG_PARAMETER_VALUE)
    }

    /**
     * Checks whether 'subarray' occurs anywhere in this array.
     */
    fun ByteArray.containsSubarray(subarray: ByteArray): Boolean {
        // An empty pattern or one longer than the array never matches. Each offset copies a slice,
        // so the cost grows with both lengths.
        if (subarray.isEmpty() || subarray.size > this.size) return false
        val end = this.size - subarray.size
        for (i in 0..end) {
            val slice = this.sliceArray(i until i + subarray.size)
            if (slice.contentEquals(subarray)) {
                return true
            }
        }
        return false
    }

    private fun executeDeviceCommand(apdu: ByteArray): ByteArray {
        val insValueNullable = apdu.getOrNull(1)
        if (insValueNullable == null) {
            return createResponseApdu(R_APDU_ISO_COMMAND_ABORTED)
        }
        // Not masked, so only instruction bytes below 0x80 keep their value here. Higher bytes
        // arrive negative and fall to the else branch.
        val insValue = insValueNullable.toInt()
        return when (insValue) {
            0x00 -> commandDeviceActivate(apdu)
            0x50 -> commandDeviceInfo(apdu)
            else -> {
                Log.e(TAG, "Unknown device mode APDU instruction: $insValue")
                createResponseApdu(R_APDU_SHUSHA_INSTRUCTION_NOT_SUPPORTED)
            }
        }
    }

    private fun commandDeviceActivate(apdu: ByteArray): ByteArray {
        Log.d(TAG, "commandDeviceActivate: MyHostApduService")
        // Must be in SELECTED
        if (state != State.SELECTED) {
            Log.e(TAG, "ACTIVATE error: invalid state (must be SELECTED)")
            return createResponseApdu(R_APDU_SHUSHA_INVALID_STATE)
        }

        // Dummy device data
        deviceSerial = "DUMMY_SERIAL"
        deviceRevision = 1L
        firmwareVersion = 1L
        objectId = 1234L
        deviceId = 5678L

        // Move to active device
        state = State.ACTIVE_DEVICE

        // Payload: permission count 15 as 4 big-endian bytes (0x0000000F), followed by 9000
        val permissionCount = 15
        // 15 becomes 00 00 00 0F. With the status word the reply is 00 00 00 0F 90 00, six bytes.
        val data = byteArrayOf(
            ((permissionCount shr 24) and 0xFF).toByte(),
            ((permissionCount shr 16) and 0xFF).toByte(),
            ((permissionCount shr 8) and 0xFF).toByte(),
            (permissionCount and 0xFF).toByte()
        )
        return createResponseApdu(R_APDU_ISO_SUCCESS, data)
    }

    private fun commandDeviceInfo(apdu: ByteArray): ByteArray {
        // must be in ACTIVE_DEVICE
        if (state != State.ACTIVE_DEVICE) {
            Log.e(TAG, "INFO error: device not activated")
            return createResponseApdu(R_APDU_SHUSHA_INVALID_STATE)
        }
        // Only the status word is returned
        return createResponseApdu(R_APDU_ISO_SUCCESS)
    }


    private fun executeSimpleLockCommand(apdu: ByteArray): ByteArray {
        // The instruction is at apdu[1]
        val insValueNullable = apdu.getOrNull(1)
        if (insValueNullable == null) {
            // 6F00 when the instruction byte is missing
            return createResponseApdu(R_APDU_ISO_COMMAND_ABORTED)
        }
        // Same signed comparison as the device commands: 0x01 and 0x02 match directly.
        val insValue = insValueNullable.toInt()
        return when (insValue) {
            0x01 -> commandSimpleLockAuth(apdu)
            0x02 -> commandSimpleLockStatus(apdu)
            else -> {
                Log.e(TAG, "Unknown SimpleLock instruction: $insValue")
                createResponseApdu(R_APDU_ISO_INSTRUCTION_NOT_SUPPORTED) // 0x6D00 if not recognized
            }
        }
    }

    private fun commandSimpleLockAuth(apdu: ByteArray): ByteArray {
        val response = "HELLO".toByteArray()
        return createResponseApdu(R_APDU_ISO_SUCCESS, response)
    }

    private fun commandSimpleLockStatus(apdu: ByteArray): ByteArray {
        return createResponseApdu(R_APDU_ISO_SUCCESS)
    }

    /**
     * Helper to build a response APDU from status word + optional data.
     */
    private fun createResponseApdu(statusCode: Int, data: ByteArray? = null): ByteArray {
        // The status word always goes last, high byte first. For example, 0x6A84 becomes 6A 84,
        // and any data bytes come before it.
        val statusBytes = byteArrayOf(
            ((statusCode shr 8) and 0xFF).toByte(),
            (statusCode and 0xFF).toByte()
        )
        return if (data != null) {
            data + statusBytes
        } else {
            statusBytes
        }
    }

    /**
     * HMAC-SHA256 of the data, then SHA-256 of the result; empty array on error.
     */
    private fun hMacEncode(signingKey: ByteArray, data: ByteArray): ByteArray {
        return try {
            val mac = Mac.getInstance("HmacSHA256")
            val secretKey = SecretKeySpec(signingKey, "HmacSHA256")
            mac.init(secretKey)
            val macBytes = mac.doFinal(data)
            val digest = MessageDigest.getInstance("SHA-256")
            digest.digest(macBytes)
        } catch (e: Exception) {
            Log.e(TAG, "Error in hMacEncode", e)
            ByteArray(0)
        }
    }

    private fun toHexString(bytes: ByteArray): String {
        // "%02X" on a Byte prints the unsigned byte value, so -16 is shown as F0 rather than a
        // negative number.
        return bytes.joinToString(separator = " ") { "%02X".format(it) }
    }
}
