/*
 * Data class pairing a key with a session_id; two instances are equal when both fields match.
 */
package by.pribevia.cctv.network.models

data class ExternalAuthCodeSessionRequest (
    val key : String,
    val session_id : String
)
