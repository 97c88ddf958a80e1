package com.sysanex.flutter_ble_nfc

import android.util.Base64
import com.google.protobuf.ByteString
import fastcheck.Fastcheck
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stateless helper. Each call builds and serializes a new message.
 */
object ProtoHelper {

    /**
     * Build a `Check_response` protobuf message from the given inputs.
     *
     * @param challenge Raw challenge bytes to sign
     * @param accessTokenBase64 Base64-encoded access token
     * @param signatureKeyBase64 Base64-encoded signature key
     * @param rssi Received signal strength
     * @param open100ms Value for the open_100ms field
     * @param clientSalt Optional client salt (default = empty)
     *
     * @return Serialized Check_response as a byte array
     */
    fun buildResponse(
        challenge: ByteArray,
        accessTokenBase64: String,
        signatureKeyBase64: String,
        rssi: Int,
        open100ms: Int = 0,
        clientSalt: ByteArray = ByteArray(0)
    ): ByteArray {
        // Decode the access token and the signature key
        val accessToken = Base64.decode(accessTokenBase64, Base64.DEFAULT)
        val signatureKey = Base64.decode(signatureKeyBase64, Base64.DEFAULT)

        // Prepare Signed_part
        val currentTime = computeCurrentTime()

        val signedPartBuilder = Fastcheck.Signed_part.newBuilder()
            .setRssi(rssi)
            .setCurrentTime(currentTime)
            .setEncryptedToken(ByteString.copyFrom(accessToken))
            .setOpen100Ms(open100ms)
            .setInterface(Fastcheck.Interface.BLE) // Interface is always BLE

        // Add client_salt only if provided
        if (clientSalt.isNotEmpty()) {
            signedPartBuilder.setClientSalt(ByteString.copyFrom(clientSalt))
        }

        // The signature covers this serialized form, so every signed field must be set before
        // build.
        val signedPart = signedPartBuilder.build()

        // Compute signature: HMAC/SHA256 of signedPart+challenge, take first 8 bytes of SHA256 of that
        val signature = computeSignature(signedPart, challenge, signatureKey)

        // Prepare check_response
        val checkResponse = Fastcheck.Check_response.newBuilder()
            .setSignedPart(signedPart)
            .setSignature(signature)
            // client_salt is empty in check_response when none was given
            .setClientSalt(
                if (clientSalt.isNotEmpty()) ByteString.copyFrom(clientSalt) else ByteString.EMPTY
            )
            .build()

        return checkResponse.toByteArray()
    }

    /**
     * Generates `length` random bytes, Base64-encoded without line wraps.
     */
    fun generateRandomBase64(length: Int): String {
        val random = SecureRandom()
        val bytes = ByteArray(length)
        random.nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Computes a signature in the following way:
     *   1) msg = signedPart.toByteArray() + challenge
     *   2) sig = HMAC-SHA256(msg, key=signatureKey)
     *   3) final signature = first 8 bytes of SHA256(sig)
     */
    private fun computeSignature(
        signedPart: Fastcheck.Signed_part,
        challenge: ByteArray,
        signatureKey: ByteArray
    ): ByteString {
        val signedPartData = signedPart.toByteArray()
        // Signed part first, then challenge. A verifier must concatenate in the same order to get
        // the same HMAC.
        val msg = signedPartData + challenge

        val hmacSha256 = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(signatureKey, "HmacSHA256")
        hmacSha256.init(secretKey)
        val sig = hmacSha256.doFinal(msg)

        val digest = MessageDigest.getInstance("SHA-256")
        val finalHash = digest.digest(sig)

        // Only the first 8 of the 32 SHA-256 bytes are sent.
        val truncated = finalHash.copyOfRange(0, 8)
        return ByteString.copyFrom(truncated)
    }


    private fun computeCurrentTime(): Int {
        val baseEpochMs = 1420070400000L // 2015-01-01 epoch in ms
        val nowMs = System.currentTimeMillis()
        // Whole seconds since the base above. For example, one hour after it gives 3600. toInt
        // stays exact only while the difference is below 2^31 seconds, roughly 68 years.
        val diffSec = (nowMs - baseEpochMs) / 1000
        return diffSec.toInt()
    }
}
