/*
 * Pairs a web page URL with a callback that receives a code string.
 */
package by.pribevia.cctv.data

import java.io.Serializable

data class WebViewModelData(
    var url: String,
    var action: (code: String) -> Unit
) :
    Serializable
