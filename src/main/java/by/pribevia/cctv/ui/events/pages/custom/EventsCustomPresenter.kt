/*
 * Loads one page of custom events, optionally limited to given cameras, through NetworkManager and
 * sends the result or the error to the attached view. A call made before attachView is ignored.
 * Subscriptions gather in compositeDisposable until destroy() clears them.
 */
package by.pribevia.cctv.ui.events.pages.custom

import android.content.Context
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter для экрана [EventsCustomFragment]
 */
class EventsCustomPresenter @Inject constructor() : EventsCustomContract.Presenter {

    var view: EventsCustomContract.View? = null
    /**
     * Holds every pending request so that destroy() cancels them together.
     */
    override var compositeDisposable = CompositeDisposable()

    @Inject
    lateinit var apiManager: NetworkManager

    override fun detachView(view: EventsCustomContract.View) {
        // Pending requests are not cancelled here; their callbacks use view?. and are dropped.
        this.view = null
    }

    override fun attachView(view: EventsCustomContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getAllEvents(nextPage: String, cameras: List<Int>?, context: Context) {
        // With no view attached, no request is started.
        if (view != null) {
            apiManager.getEventsCustom(nextPage, cameras).subsIoObsMain()
                    .subscribe({ result -> view?.showPaginationNext(result) }, { error -> view?.showPaginationError(error) })
                    .addTo(compositeDisposable)
        }
    }

}
