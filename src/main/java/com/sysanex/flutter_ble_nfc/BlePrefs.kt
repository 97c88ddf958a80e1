/*
 * Keeps the lock list as one JSON array string in private shared preferences and rebuilds the
 * models on every read. getBleLockDeviceModels hands each array object to
 * BleLockDeviceJsonHelper.fromJsonObj, and getBleLockDeviceModelById searches that result, so each
 * lookup reparses the whole string. logout clears every key in this file, not only the lock data.
 */
package com.sysanex.flutter_ble_nfc

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONArray

class BlePrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "BlePrefs"
        private const val PREFS_BLE_INIT_DATA = "ble_init_data"
    }

    /**
     * Returns an empty string when nothing is stored; the default is non-null, so the !! does not
     * throw for a missing key.
     */
    fun getBleInitData(): String = prefs.getString(PREFS_BLE_INIT_DATA, "")!!

    /**
     * apply makes the value visible to later reads in this process at once but writes it to disk
     * asynchronously.
     */
    fun setBleInitData(value: String) = prefs.edit().putString(PREFS_BLE_INIT_DATA, value).apply()

    fun getBleLockDeviceModels(): List<BleLockDeviceModel> {
        val json = getBleInitData()
        // The stored data carries access tokens, so only its size is logged
        Log.d("BlePrefs", "getBleLockDeviceModels - json length: ${json.length}")
        if (json.isEmpty()) {
            Log.d("BlePrefs", "getBleLockDeviceModels - json is empty, returning empty list")
            return emptyList()
        }

        val lockList = mutableListOf<BleLockDeviceModel>()
        try {
            val jsonArray = JSONArray(json)
            Log.d("BlePrefs", "getBleLockDeviceModels - jsonArray length: ${jsonArray.length()}")
            for (i in 0 until jsonArray.length()) {
                val lockObj = jsonArray.getJSONObject(i)
                Log.d("BlePrefs", "getBleLockDeviceModels - lockObj[$i] read")
                val model = BleLockDeviceJsonHelper.fromJsonObj(lockObj)
                Log.d("BlePrefs", "getBleLockDeviceModels - model[$i]: id=${model?.id}")
                // An entry the helper cannot convert is skipped without stopping the loop.
                if (model != null) {
                    lockList.add(model)
                    Log.d("BlePrefs", "getBleLockDeviceModels - added model with deviceName: ${model.keyData?.deviceName}")
                } else {
                    Log.e("BlePrefs", "getBleLockDeviceModels - failed to parse model[$i]")
                }
            }
            Log.d("BlePrefs", "getBleLockDeviceModels - final lockList size: ${lockList.size}")
        } catch (e: Exception) {
            Log.e("BlePrefs", "getBleLockDeviceModels - exception occurred", e)
            e.printStackTrace()
        }
        return lockList
    }

    fun getBleLockDeviceModelById(id: Int): BleLockDeviceModel? {
        // Returns the first match when ids repeat, or null if none matches.
        return getBleLockDeviceModels().find { it.id == id }
    }

    fun logout() {
        prefs.edit().clear().apply()
    }
}
