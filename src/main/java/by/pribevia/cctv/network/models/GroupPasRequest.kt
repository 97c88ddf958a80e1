/*
 * Three password strings, each defaulting to empty, so the class can also be built with no
 * arguments.
 */
package by.pribevia.cctv.network.models

data class GroupPasRequest(
    val current_password: String = "",
    val password: String = "",
    val password_confirmation: String = ""
)
