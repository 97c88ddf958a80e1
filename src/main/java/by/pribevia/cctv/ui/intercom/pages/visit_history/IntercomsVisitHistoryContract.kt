/*
 * Defines the MVP pair for the visit-history screen. The presenter loads pages and deletes visits,
 * and then reports back to the view with the loaded list, the paging state and the removed ids.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolVisitHistory

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

interface IntercomsVisitHistoryContract {

    interface View: BaseView {
        fun showVisitHistory(list: ArrayList<VideocontrolVisitHistory>)
        fun setNextPage(hasNextPage: Boolean)
        fun setPerPage(value: Int)
        fun deleteComplete(listDeletedIds: ArrayList<Int>)
    }

    interface Presenter: BasePresenter<View> {
        /**
         * The page number is passed as a string and defaults to the first page.
         */
        fun getVisitHistory(context: Context, page: String = "1")
        fun deleteVisitHistory(context: Context, list: ArrayList<Int>)

        var compositeDisposable: CompositeDisposable

    }
}
