/*
 * Holds login, password and session_id in a plain class, not a data class, so it gets no generated
 * equals, hashCode or toString.
 */
package by.pribevia.cctv.network.models

class LoginRequest(
    val login: String,
    val password: String,
    val session_id: String
)
