/*
 * Gson fills this reply. isSuccess compares status with "ok" ignoring case, so a null status
 * yields false.
 */
package by.pribevia.cctv.network.models

import com.google.gson.annotations.SerializedName

class StatusResponse {
    private var status: String? = null

    @SerializedName("message")
    var message: String? = null
        private set

    fun isSuccess(): Boolean {
        return OK.equals(status, ignoreCase = true)
    }

    companion object {
        val OK = "ok"
    }
}
