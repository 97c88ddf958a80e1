/*
 * Defines the contract between the visitors screen and its presenter. The presenter loads visitors
 * page by page, starting at "1" by default, and deletes visitors by id. The view receives the
 * results through showVisitors, setNextPage, setPerPage and deleteComplete.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor

import io.reactivex.disposables.CompositeDisposable

interface IntercomsVisitorsContract {
    interface View : BaseView {
        fun showVisitors(list: ArrayList<VideocontrolVisitor>)
        fun setNextPage(hasNextPage: Boolean)
        fun deleteComplete(listDeletedIds: ArrayList<Int>)
        fun setPerPage(value: Int)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        fun getVisitors(context: Context, page: String = "1")
        fun deleteVisitors(context: Context, list: ArrayList<Int>)
    }
}
