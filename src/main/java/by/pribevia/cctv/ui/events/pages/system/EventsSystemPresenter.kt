/*
 * Loads one page of system events, optionally limited to given cameras, through NetworkManager and
 * passes the result or the error to the attached view. Nothing is requested unless attachView has
 * run first. Each subscription goes into compositeDisposable, and destroy() cancels whatever is
 * still pending.
 */
package by.pribevia.cctv.ui.events.pages.system

import android.content.Context
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter для экрана [EventsSystemFragment]
 */
class EventsSystemPresenter @Inject constructor() : EventsSystemContract.Presenter {

    var view: EventsSystemContract.View? = null
    /**
     * Every request made by getAllEvents is added here; clear() in destroy() cancels them and
     * keeps the container reusable.
     */
    override var compositeDisposable: CompositeDisposable = CompositeDisposable()
    val TAG = javaClass.simpleName

    @Inject
    lateinit var apiManager: NetworkManager

    @Inject
    lateinit var localManager: LocalManager

    override fun detachView(view: EventsSystemContract.View) {
        // Only drops the reference; requests still running deliver to view?. and are discarded.
        this.view = null
    }

    override fun attachView(view: EventsSystemContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getAllEvents(nextPage: String, cameras: List<Int>?, context: Context) {
        // A call made while no view is attached is silently skipped.
        if (view != null) {
            // The error branch hands the Throwable to the view instead of letting it go unhandled
            // in the subscription.
            apiManager.getEventsSystem(nextPage, cameras).subsIoObsMain().subscribe(
                    { result -> view?.showPaginationNext(result) },
                    { error ->
                        view?.showPaginationError(error)
                    }
            ).addTo(compositeDisposable)
        }
    }

    private var camerasSize = 0
    private var counter = 0

}
