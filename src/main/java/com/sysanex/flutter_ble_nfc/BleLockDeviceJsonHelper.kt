/*
 * Converts BleLockDeviceModel and its nested BleLockKeyData to and from org.json using snake_case
 * keys. The writers omit null optional fields, and the readers treat an absent key and a JSON null
 * alike, so toJsonObject output reads back through fromJsonObj. The String-based methods catch
 * JSONException and return an empty string or null, while toJsonObject lets it reach the caller.
 */
package com.sysanex.flutter_ble_nfc

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

object BleLockDeviceJsonHelper {

    /**
     * Example: a distance of Double.NaN makes JSONObject.put throw, so this returns an empty
     * string instead of crashing.
     */
    fun toJson(bleLock: BleLockDeviceModel): String {
        return try {
            val jsonObject = JSONObject().apply {
                put("id", bleLock.id)
                put("intercom_id", bleLock.intercomId)
                put("key", bleLock.key)
                put("type", bleLock.type)
                put("title", bleLock.title)
                put("vendor", bleLock.vendor)
                put("status", bleLock.status)
                put("distance", bleLock.distance)
                put("open_when_close", bleLock.openWhenClose)
                put("notify_when_close", bleLock.notifyWhenClose)
                bleLock.rssi?.let { put("rssi", it) }
                bleLock.keyData?.let { put("key_data", keyDataToJson(it)) }
                bleLock.validTill?.let { put("valid_till", it) }
            }
            jsonObject.toString()
        } catch (e: JSONException) {
            Log.e("BleLockDeviceJsonHelper", "Error converting to JSON", e)
            ""
        }
    }

    /**
     * Same fields as toJson but without the catch, so a non-finite distance throws JSONException
     * here.
     */
    fun toJsonObject(bleLock: BleLockDeviceModel): JSONObject {
        return JSONObject().apply {
            put("id", bleLock.id)
            put("intercom_id", bleLock.intercomId)
            put("key", bleLock.key)
            put("type", bleLock.type)
            put("title", bleLock.title)
            put("vendor", bleLock.vendor)
            put("status", bleLock.status)
            put("distance", bleLock.distance)
            put("open_when_close", bleLock.openWhenClose)
            put("notify_when_close", bleLock.notifyWhenClose)
            bleLock.rssi?.let { put("rssi", it) }
            bleLock.keyData?.let { put("key_data", keyDataToJson(it)) }
            bleLock.validTill?.let { put("valid_till", it) }
        }
    }

    /**
     * Only text that JSONObject cannot parse is caught here, because fromJsonObj catches its own
     * errors and returns null.
     */
    fun fromJson(json: String): BleLockDeviceModel? {
        return try {
            val jsonObject = JSONObject(json)
            fromJsonObj(jsonObject)
        } catch (e: JSONException) {
            // The payload may carry access tokens, so it is not logged
            Log.e("BleLockDeviceJsonHelper", "Error parsing JSON", e)
            null
        }
    }

    /**
     * The keys id, key, type, title, status, distance, open_when_close and notify_when_close are
     * required; if any is missing or of the wrong type, the whole lock is null.
     */
    fun fromJsonObj(jsonObject: JSONObject): BleLockDeviceModel? {
        return try {
            // A key_data that is present but fails to parse gives a null keyData, yet the lock
            // itself is still returned.
            val keyData = if (jsonObject.has("key_data") && !jsonObject.isNull("key_data")) {
                keyDataFromJson(jsonObject.getJSONObject("key_data"))
            } else null
            // getInt and getDouble also accept numeric strings such as "7", through org.json
            // coercion.
            BleLockDeviceModel(
                id = jsonObject.getInt("id"),
                intercomId = if (jsonObject.has("intercom_id") && !jsonObject.isNull("intercom_id")) jsonObject.getInt("intercom_id") else null,
                key = jsonObject.getString("key"),
                type = jsonObject.getString("type"),
                title = jsonObject.getString("title"),
                vendor = if (jsonObject.has("vendor") && !jsonObject.isNull("vendor")) jsonObject.getString("vendor") else null,
                status = jsonObject.getString("status"),
                distance = jsonObject.getDouble("distance"),
                openWhenClose = jsonObject.getBoolean("open_when_close"),
                notifyWhenClose = jsonObject.getBoolean("notify_when_close"),
                rssi = if (jsonObject.has("rssi") && !jsonObject.isNull("rssi")) jsonObject.getInt("rssi") else null,
                keyData = keyData,
                validTill = if (jsonObject.has("valid_till") && !jsonObject.isNull("valid_till")) jsonObject.getBoolean("valid_till") else null,
            )
        } catch (e: JSONException) {
            // The payload may carry access tokens, so it is not logged
            Log.e("BleLockDeviceJsonHelper", "Error parsing JSON", e)
            null
        }
    }

    /**
     * Writes only non-null fields, so an all-null BleLockKeyData becomes {} and reads back as a
     * BleLockKeyData with every field null, not as null.
     */
    private fun keyDataToJson(keyData: BleLockKeyData): JSONObject {
        val jsonObject = JSONObject()
        keyData.isAdmin?.let { jsonObject.put("is_admin", it) }
        keyData.protocol?.let { jsonObject.put("protocol", it) }
        keyData.deviceName?.let { jsonObject.put("device_name", it) }
        keyData.accessToken?.let { jsonObject.put("access_token", it) }
        keyData.signatureKeyToken?.let { jsonObject.put("signature_key_token", it) }
        return jsonObject
    }

    /**
     * Example: "is_admin": "maybe" fails getBoolean, since org.json coerces only "true" and
     * "false" strings, so the method returns null.
     */
    private fun keyDataFromJson(jsonObject: JSONObject): BleLockKeyData? {
        return try {
            BleLockKeyData(
                isAdmin = if (jsonObject.has("is_admin") && !jsonObject.isNull("is_admin")) jsonObject.getBoolean("is_admin") else null,
                protocol = if (jsonObject.has("protocol") && !jsonObject.isNull("protocol")) jsonObject.getString("protocol") else null,
                deviceName = if (jsonObject.has("device_name") && !jsonObject.isNull("device_name")) jsonObject.getString("device_name") else null,
                accessToken = if (jsonObject.has("access_token") && !jsonObject.isNull("access_token")) jsonObject.getString("access_token") else null,
                signatureKeyToken = if (jsonObject.has("signature_key_token") && !jsonObject.isNull("signature_key_token")) jsonObject.getString("signature_key_token") else null
            )
        } catch (e: JSONException) {
            Log.e("BleLockDeviceJsonHelper", "Error parsing keyData JSON", e)
            null
        }
    }
}
