/*
 * Links a paged event list to its presenter: the presenter loads one page of events filtered by
 * events, types, cameras and cases, and answers through showPaginationNext or showPaginationError.
 */
package by.pribevia.cctv.ui.events.pages.analytics

import android.content.Context
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import io.reactivex.disposables.CompositeDisposable

/**
 * [EventsAnalyticsFragment]
 */
interface EventsAnalyticsContract {
    interface View : BaseView {
        fun showPaginationError(error: Throwable)
        fun showPaginationNext(result: ApiResponseEvents)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        /**
         * nextPage selects the page to load; null filter lists are passed unchanged to the network
         * call.
         */
        fun getAllEvents(nextPage: String, events: List<String>?, types: List<String>?, cameras: List<Int>?, cases: List<Int>?, context: Context)

    }
}
