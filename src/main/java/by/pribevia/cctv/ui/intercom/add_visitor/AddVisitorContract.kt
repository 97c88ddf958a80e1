/*
 * Defines the add-visitor screen's contract. The presenter loads pages of intercoms and stores a
 * visitor code for a chosen intercom, and the view receives the resulting list, the paging values
 * and the created visitor.
 */
package by.pribevia.cctv.ui.intercom.add_visitor

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

interface AddVisitorContract {
    interface View : BaseView {
        fun visitorAdded(visitor : VideocontrolVisitor)

        fun showIntercoms(intercomsList: ArrayList<VideocontrolIntercom>)

        fun setPerPage(perPage: Int)

        /**
         * True when the response carried a link to a further page.
         */
        fun setNextPage(nextPage: Boolean)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable

        fun addVisitor(context: Context, id: String, title: String, expired_at: String)

        fun getIntercoms(context: Context, page: String)
    }
}
