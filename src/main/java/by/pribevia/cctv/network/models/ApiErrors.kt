/*
 * Holds an error response body, pairing an Errors object with a message string.
 */
package by.pribevia.cctv.network.models

data class ApiErrors(
    val errors: Errors,
    val message: String
)
