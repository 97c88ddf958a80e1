/*
 * Links a paged list of custom events to its presenter: the presenter loads one page, optionally
 * limited to a camera list, and answers through showPaginationNext or showPaginationError.
 */
package by.pribevia.cctv.ui.events.pages.custom

import android.content.Context
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import io.reactivex.disposables.CompositeDisposable

/**
 * [EventsCustomFragment]
 */
interface EventsCustomContract {
    interface View : BaseView {
        fun showPaginationError(error: Throwable)
        fun showPaginationNext(result: ApiResponseEvents)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        /**
         * The null default for cameras is declared only here, and overriding implementations
         * inherit it, so callers may leave it out.
         */
        fun getAllEvents(nextPage: String, cameras: List<Int>? = null, context: Context)

    }
}
