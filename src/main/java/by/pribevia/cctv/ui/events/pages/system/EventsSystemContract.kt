/*
 * Links a paged list of system events to its presenter: the presenter loads one page, optionally
 * limited to a camera list, and answers through showPaginationNext or showPaginationError.
 */
package by.pribevia.cctv.ui.events.pages.system

import android.content.Context
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import io.reactivex.disposables.CompositeDisposable

/**
 * [EventsSystemFragment]
 */
interface EventsSystemContract {
    interface View : BaseView {
        fun showPaginationError(error: Throwable)
        fun showPaginationNext(result: ApiResponseEvents)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        /**
         * The null default for cameras exists only on this interface and is inherited by
         * overriding implementations, so callers may omit it.
         */
        fun getAllEvents(nextPage: String, cameras: List<Int>? = null, context: Context)

    }
}
