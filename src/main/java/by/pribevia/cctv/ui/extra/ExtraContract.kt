/*
 * Declares the view and presenter roles for the extra screen: the presenter performs logout and
 * reports back through logoutResult.
 */
package by.pribevia.cctv.ui.extra

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

interface ExtraContract {

    interface View : BaseView {
        fun showScreenScreenshots()
        fun showScreenSettings()
        fun logoutResult()
    }

    interface Presenter : BasePresenter<View> {
        fun logout(context: Context)
    }
}
