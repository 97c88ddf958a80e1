package by.pribevia.cctv.mvp

import android.content.Context

/**
 * The view side of a screen's MVP pair, as the presenters call it.
 */
interface BaseView {

    /**
     * screenNumber tells apart the lists of a screen with several; -1 is the screen itself.
     */
    fun showOrHideProgressBar(show: Boolean, screenNumber: Int = -1)

    fun showToast(text: String)

    /**
     * Shows a failed request to the user, see ui.utils.didReceiveError. action repeats the request
     * when the connection is back.
     */
    fun didReceiveError(it: Throwable, context: Context, screenNumber: Int = -1, action: (() -> Unit)? = null) =
        by.pribevia.cctv.ui.utils.didReceiveError(this, it, context, screenNumber, action)
}
