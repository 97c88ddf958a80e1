/*
 * Fetches intercom pages for the widget settings view through NetworkManager, subscribing with
 * subsIoObsMain so results are handled on the main thread. attachView must precede getIntercoms,
 * and every subscription joins compositeDisposable, which destroy clears.
 */
package by.pribevia.cctv.ui.widgets.intercom.widget_settings

import android.content.Context
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WidgetSettingsPresenter @Inject constructor() : WidgetSettingsContract.Presenter {

    var view: WidgetSettingsContract.View? = null

    @Inject
    lateinit var apiManager: NetworkManager

    override var compositeDisposable = CompositeDisposable()


    override fun getIntercoms(context: Context, page: String) {
        // Requests are only made while a view is attached
        view?.let {
            view?.showOrHideProgressBar(true)
            apiManager.getIntercoms(page)
                .subsIoObsMain()
                .subscribe({ it ->
                    view?.showOrHideProgressBar(false)
                    it.data?.let {
                        view?.saveIntercoms(it)
                    }
                    // Runs even when data is null, so paging state is updated on every successful
                    // response.
                    view?.setNextPage(it.links.next != null)
                }, {
                    // The retry callback repeats the request with the same context and page.
                    view?.didReceiveError(it, context) {
                        getIntercoms(context, page)
                    }
                }).addTo(compositeDisposable)
        }
    }

    override fun detachView(view: WidgetSettingsContract.View) {
        // Only drops the reference. Requests already running continue until destroy, and their
        // callbacks then reach no view.
        this.view = null
    }

    override fun attachView(view: WidgetSettingsContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }
}
