/*
 * Carries a single url string, which is empty when no url is given.
 */
package by.pribevia.cctv.network.models

class AuthUrlExternalResponse(val url: String = "")
