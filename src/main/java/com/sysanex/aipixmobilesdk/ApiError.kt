/*
 * Carries an error code and optional cause, and maps the code to a short type name and a readable
 * message for display.
 */
package com.sysanex.aipixmobilesdk

import android.os.Parcelable

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Only code and throwable are written to a Parcel; info is skipped and rebuilt from them on first
 * access after unparcelling.
 */
@Parcelize
data class ApiError(val code: Int, val throwable: Throwable? = null) : Parcelable
{
    // This is computed once, on first access. 503 is tested before the 500..600 range so it keeps its
    // own type. Codes 0 to 3 are SDK-local values, not HTTP statuses.
    @IgnoredOnParcel
    val info: TypeInfo by lazy {
        // Codes with no branch, such as 400 or 404, end in the else branch and read as Unknown.
        when {
            code == 401 -> TypeInfo("Unauthorised", "You are unauthorised")
            code == 403 -> TypeInfo("Forbidden","Access forbidden")
            code == 409 -> TypeInfo("ForceUpdate","Need to update app")
            code == 419 -> TypeInfo("SessionExpired","You sessions expired")
            // For a 422 the message appends the server's field messages parsed from the cause by
            // getErrorMessage; with no throwable the template prints null, e.g. ApiError(422)
            // gives "Incorrect input data: null".
            code == 422 -> TypeInfo("IncorrectData","Incorrect input data: ${throwable?.let { getErrorMessage(it) }}")
            code == 429 -> TypeInfo("RequestLimit","You reached request limit")
            code == 503 -> TypeInfo("Technical","Server technical works error")
            // The range is inclusive, so 500, 502 and 600 all become ServerError while 601 falls
            // to Unknown.
            code in 500..600 -> TypeInfo("ServerError","Unknown server error")
            code == 0 -> TypeInfo("Unknown", "Unknown error")
            code == 1 -> TypeInfo("NoConnection", "There is no connection with server")
            code == 2 -> TypeInfo("Decode", "Error during JSON serialization decoding")
            code == 3 -> TypeInfo("RequestCanceled", "Request was canceled")
            else -> TypeInfo("Unknown", "Unknown error")
        }
    }
}
