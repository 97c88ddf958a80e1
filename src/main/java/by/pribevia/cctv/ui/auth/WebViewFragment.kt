/*
 * Shows a web page in a WebView, taking the url from the model set by newInstance or, failing
 * that, from the fragment arguments. Once the view exists, JavaScript is turned on, the url is
 * loaded and a WebViewClient is attached. Outside the central app, every page that starts loading
 * is also handed to an external ACTION_VIEW activity, started through the host activity with
 * REQUEST_CODE_CLOSE_BROWSER. If that start fails, the user is sent back.
 */
package by.pribevia.cctv.ui.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import by.pribevia.cctv.R
import by.pribevia.cctv.data.WebViewModelData
import by.pribevia.cctv.network.isCentralApp
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.REQUEST_CODE_CLOSE_BROWSER

@SuppressLint("RestrictedApi")
class WebViewFragment(
) : BaseFragment() {

    /**
     * Set by newInstance, which also keeps the url in the arguments, so a fragment the system
     * recreates loads the same page. With no url, no page is loaded.
     */
    var model: WebViewModelData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_webview, container, false
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       // The model wins over the arguments; a fragment the system recreates has a null model,
       // since the field is not saved, so it falls back to the arguments' copy.
       val url = model?.url ?: arguments?.getString(WEB_VIEW_URL)



        requireView().findViewById<WebView>(R.id.web_view)?.settings?.javaScriptEnabled = true

        url?.let { requireView().findViewById<WebView>(R.id.web_view)?.loadUrl(it) }
        requireView().findViewById<WebView>(R.id.web_view)?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (!isCentralApp()){
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        if (intent.resolveActivity(authActivity.packageManager) == null) {
                            intent.data = uri
                        }
                        // The request goes through the host activity, so its result arrives there
                        // and not in this fragment. If no activity can handle the uri,
                        // startActivityForResult throws ActivityNotFoundException, and the catch
                        // below then goes back.
                        activity?.startActivityForResult(intent, REQUEST_CODE_CLOSE_BROWSER)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        authActivity.onBackPressed()
                    }
                }

            }
        }





    }


    companion object {
        private const val WEB_VIEW_URL = "WEB_VIEW_URL"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment WebViewFragment.
         */
        @JvmStatic
        fun newInstance(data: Any?) = WebViewFragment().apply {
            // A null value or any type other than WebViewModelData makes this cast throw, so
            // callers must pass a WebViewModelData.
            val modelWebView = (data as WebViewModelData)
            model = modelWebView
            model?.url = modelWebView.url
            model?.action = modelWebView.action
            arguments = Bundle().apply { putString(WEB_VIEW_URL, modelWebView.url) }
        }
    }
}
