/*
 * Immutable holder of three required strings: title, api_url and ws_host.
 */
package by.pribevia.cctv.network.models

data class ObjectQR(val title: String, val api_url: String, val ws_host: String)
