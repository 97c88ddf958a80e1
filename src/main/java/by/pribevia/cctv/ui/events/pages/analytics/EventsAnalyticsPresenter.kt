/*
 * Loads one page of filtered analytics events through NetworkManager and sends the result or the
 * error to the attached view. attachView must run before getAllEvents, or no request is made. Each
 * request is kept in compositeDisposable, so destroy() can cancel every request still pending.
 */
package by.pribevia.cctv.ui.events.pages.analytics

import android.content.Context
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter для экрана [EventsAnalyticsFragment]
 */
class EventsAnalyticsPresenter @Inject constructor() : EventsAnalyticsContract.Presenter {

    var view: EventsAnalyticsContract.View? = null
    /**
     * Collects each request's subscription; clear() cancels them all but leaves the container
     * usable for later requests.
     */
    override var compositeDisposable = CompositeDisposable()

    @Inject
    lateinit var apiManager: NetworkManager

    override fun detachView(view: EventsAnalyticsContract.View) {
        // A request already in flight keeps running; its callbacks go through view?., so they are
        // dropped while no view is attached.
        this.view = null
    }

    override fun attachView(view: EventsAnalyticsContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getAllEvents(nextPage: String, events: List<String>?, types: List<String>?, cameras: List<Int>?, cases: List<Int>?, context: Context) {
        // Without an attached view the call does nothing and reports nothing.
        if (view != null) {
            apiManager.getEventsAnalytic(nextPage, events, types, cameras, cases).subsIoObsMain()
                    .subscribe({ result -> view?.showPaginationNext(result) }, { error -> view?.showPaginationError(error) })
                    .addTo(compositeDisposable)
        }
    }

}
