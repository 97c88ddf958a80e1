/*
 * Pairs a report view that shows the send result with a presenter that submits a selected issue
 * for a camera.
 */
package by.pribevia.cctv.ui.report

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

interface ReportContract {
    interface View : BaseView {
        fun showResult()
    }

    interface Presenter : BasePresenter<View> {
        fun sendReport(key: String, id: String, context: Context)
    }
}
