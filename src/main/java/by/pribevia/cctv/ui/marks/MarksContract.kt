/*
 * MVP contract for the marks screen, where each presenter load method has a matching view callback
 * that receives the page response. Any failed request reports through showPaginationError.
 */
package by.pribevia.cctv.ui.marks

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.network.models.ApiResponseMarks
import by.pribevia.cctv.network.models.Mark

interface MarksContract {

    interface Presenter : BasePresenter<MarksContract.View> {
        fun getMarksAll(nextPage: String, cameras: ArrayList<Int>, context: Context)
        fun getCameraAllMarks(nextPage: String, context: Context)
        fun getCameraMarks(nextPage: String, id: Int, context: Context)
        /**
         * Reloads one page so that the view can replace a single mark through
         * updateCurrentPageMarks.
         */
        fun getNewCurrentPageMarks(currentPage: String, cameras: ArrayList<Int>, context: Context)
    }

    interface View : BaseView {
        fun showPaginationNext(result: ApiResponseMarks)
        fun showPaginationNextCameraMarks(result: ApiResponseMarks)
        fun showPaginationNextCameraAllMarks(result: ApiResponseMarks)
        fun updateCurrentPageMarks(mark: Mark, hasNextPage: Boolean)
        fun showPaginationError(error: Throwable)
    }

}
