/*
 * Tests the error helpers on Retrofit HttpExceptions with JSON bodies and on plain exceptions. It
 * checks the text shown, the first field named in a validation body, the kind picked for each
 * status code and the details string.
 */
package com.sysanex.aipixmobilesdk

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException

class ApiErrorsTest {

    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun validationBodyBecomesTheShownTextAndNamesItsFirstField() {
        val body = """{"message":"The given data was invalid.","errors":{"password":["Wrong password","Try again"],"captcha":["Captcha needed"]}}"""
        // Messages of one field are joined with a newline, and whole fields run together with no
        // separator, so password's two lines are followed directly by captcha's line.
        assertEquals("Wrong password\nTry againCaptcha needed", getErrorMessage(httpError(422, body)))

        var field: String? = null
        assertEquals("Wrong password\nTry againCaptcha needed", getErrorMessageType(httpError(422, body)) { field = it })
        assertEquals("password", field)
    }

    @Test
    fun bodyWithoutFieldsGivesEmptyTextAndOtherFailuresTheirOwnMessage() {
        assertEquals("", getErrorMessage(httpError(422, """{"message":"x","errors":{}}""")))
        assertEquals("refused", getErrorMessage(ConnectException("refused")))
    }

    @Test
    fun statusCodesMapToTheirKinds() {
        // Codes and kinds pair by index: 500 gives ServerError, an unlisted 404 gives Unknown, and
        // 1 gives NoConnection. NoConnection with code 1 is also what getErrorInfoDetails reports
        // for a ConnectException.
        val kinds = listOf(401, 403, 409, 419, 429, 503, 500, 404, 1).map { ApiError(it).info.type }
        assertEquals(
            listOf("Unauthorised", "Forbidden", "ForceUpdate", "SessionExpired", "RequestLimit", "Technical", "ServerError", "Unknown", "NoConnection"),
            kinds
        )
        assertEquals("Error type: NoConnection\nError code: 1\nError message: There is no connection with server",
            getErrorInfoDetails(ConnectException()))
    }
}
