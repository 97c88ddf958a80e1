/*
 * Turns request failures into text, either from an ApiError code or from the field messages in an
 * HTTP error body parsed as AipixErrors. Connection failures and HTTP statuses map onto ApiError
 * codes, and a body that cannot be parsed yields an empty string.
 */
package com.sysanex.aipixmobilesdk

import com.google.gson.GsonBuilder
import com.sysanex.aipixmobilesdk.models.AipixErrors

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

/**
 * With no cause attached, a 422 reads "Incorrect input data: null".
 */
fun getErrorMessage(code: Int): String? {
    return ApiError(code).info.message
}

fun getErrorInfoDetails(it: Throwable): String {
    // A refused connection, timeout or unknown host becomes code 1 (NoConnection), an
    // HttpException keeps its status, e.g. 503 gives Technical, and anything else is 0.
    val apiError = when (it) {
        is ConnectException, is java.net.SocketTimeoutException, is UnknownHostException -> ApiError(1)
        is HttpException -> ApiError(it.code())
        else -> ApiError(0)
    }
    return "Error type: ${apiError.info.type}" +
            "\nError code: ${apiError.code}" +
            "\nError message: ${apiError.info.message}"
}

fun getErrorMessage(err: Throwable): String? {
    return when (err) {
        is HttpException -> {
            val stringBuilder = StringBuilder()
            // A null body, an empty errors map or malformed JSON throws inside this block, and the
            // call then returns the still empty builder.
            try {
                val errorBody = err.response()?.errorBody()?.string()
                val errors = GsonBuilder().create().fromJson(errorBody, AipixErrors::class.java)
                val fName: String = errors.errors.keys.first()
                for (entry in errors.errors.entries) {
                    // Messages of one field are joined with newlines, so a field holding a and b
                    // gives a and b on separate lines.
                    for ((index, e) in entry.value.withIndex()) {
                        if (index > 0)
                            stringBuilder.append("\n")
                        stringBuilder.append(e)
                    }
                }
                stringBuilder.toString()
            } catch (e: Exception) {
                stringBuilder.toString()
            }
        }
        else -> err.message
    }
}

fun getErrorMessageType(err: Throwable, action: (String?) -> Unit): String? {
    return when (err) {
        is HttpException -> {
            val stringBuilder = StringBuilder()
            try {
                val errorBody = err.response()?.errorBody()?.string()
                val errors = GsonBuilder().create().fromJson(errorBody, AipixErrors::class.java)
                // The first field name is reported before any message is built; if parsing fails
                // first, action is never called, nor is it for non-HTTP errors.
                action.invoke(errors.errors.keys.first())
                for (entry in errors.errors.entries) {
                    for ((index, e) in entry.value.withIndex()) {
                        if (index > 0)
                            stringBuilder.append("\n")
                        stringBuilder.append(e)
                    }
                }
                stringBuilder.toString()
            } catch (e: Exception) {
                stringBuilder.toString()
            }
        }
        else -> err.message
    }
}
