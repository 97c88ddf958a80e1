/*
 * Pairs a URL with a callback that receives a URL string.
 */
package by.pribevia.cctv.network.models

import java.io.Serializable

data class WebViewModelData(
	var url: String,
	var action: (url: String) -> Unit
) : Serializable
