/*
 * Fetches the analytic filter options that depend on what the user has already chosen, and hands
 * the resulting list to the attached view. Each call to getFiltersByTypes reads the chosen items
 * from localData.analyticFilters and sends them to NetworkManager. It maps the response through
 * EventHelper against the cached cases or events, then calls view.passData. Subscriptions go into
 * compositeDisposable, which destroy clears.
 */
package by.pribevia.cctv.ui.events.filters

import by.pribevia.cctv.localData
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import logcat.logcat

class FiltersAnalyticsPresenter @Inject constructor() : FiltersAnalyticsContract.Presenter {

    var view: FiltersAnalyticsContract.View? = null
    /**
     * Every network subscription is added here, so destroy drops any callbacks that are still
     * pending.
     */
    override var compositeDisposable: CompositeDisposable = CompositeDisposable()


    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * The argument is ignored; whichever view is attached is cleared.
     */
    override fun detachView(view: FiltersAnalyticsContract.View) {
        this.view = null
    }

    override fun attachView(view: FiltersAnalyticsContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getFiltersByTypes(type:String,needOpen: Boolean) {
        // The choices are crossed over: "analytics_cases" sends the names of the chosen analytic
        // types, and any other type sends the type fields of the chosen cases. A null name or type
        // becomes "" rather than being dropped.
        val listchoose = if (type == "analytics_cases"){
            localData.analyticFilters.analytic_types.filter { it.isChosen }.map { it.name?:"" }
        }else{
            localData.analyticFilters.analytic_cases.filter { it.isChosen }.map { it.type?:"" }
        }
        // With no view attached, no request is made.
        if (view != null) {
            apiManager.getAnalyticFilters(listchoose).subsIoObsMain().subscribe({
                val list = if (type == "analytics_cases"){
                    with(EventHelper) { localData.analyticCases.flatMapAnalyticCaseByNameOfEventType(it.data ?: emptyList()) }
                }else{
                    with(EventHelper) { localData.analyticEvents.filterListsByEventName(it.data?.flatMap { it.available_events } ?: emptyList()) }
                }
                // If the view detached while the request was running, the result is silently
                // dropped.
                view?.passData(list,type,needOpen)
            }, {
                // Failures are only logged, and the view is never told.
                logcat { "error = $it" }
            }).addTo(compositeDisposable)
        }
    }
}
