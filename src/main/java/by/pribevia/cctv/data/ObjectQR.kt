/*
 * Immutable holder for a title plus api_url and ws_host strings.
 */
package by.pribevia.cctv.data

data class ObjectQR(val title: String, val api_url: String, val ws_host: String)
