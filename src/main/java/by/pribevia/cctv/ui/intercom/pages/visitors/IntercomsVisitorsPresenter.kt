/*
 * Loads pages of visitors and deletes chosen visitors through apiManager, passing results to
 * whichever view is attached. attachView stores the view and detachView clears it. Each request
 * returns early without a view, and every subscription goes into compositeDisposable, which
 * destroy clears.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class IntercomsVisitorsPresenter @Inject constructor() : IntercomsVisitorsContract.Presenter {

    val TAG = this::class.java.simpleName
    override var compositeDisposable = CompositeDisposable()
    var view: IntercomsVisitorsContract.View? = null
    @Inject
    lateinit var apiManager: NetworkManager

    override fun detachView(view: IntercomsVisitorsContract.View) {
        // The argument is ignored, so the currently stored view is cleared whichever view is
        // passed in.
        this.view = null
    }

    override fun attachView(view: IntercomsVisitorsContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getVisitors(context: Context, page: String) {
        // Results arriving after detach reach no view, because every callback uses view?.
        if (view == null) return
        view?.showOrHideProgressBar(true)
        // On error, didReceiveError receives a lambda that repeats the request for the same page.
        apiManager.getVisitors(page).subsIoObsMain().subscribe({ visitorsWrapper ->
            view?.showOrHideProgressBar(false, 1)
            visitorsWrapper?.let {
                // setNextPage is true when links.next is non-null and false otherwise. A null
                // wrapper skips both setNextPage and showVisitors.
                it.links.next?.let {
                    view?.setNextPage(true)
                }
                        ?: view?.setNextPage(false)
                it.data?.let { view?.showVisitors(it) }
            }
        }, { err -> view?.didReceiveError(err, context, 1) { this.getVisitors(context, page) } })
                .addTo(compositeDisposable)
    }

    override fun deleteVisitors(context: Context, list: ArrayList<Int>) {
        if (view == null) return
        // Unlike getVisitors, this call shows no progress bar.
        apiManager.deleteVisitors(list).subsIoObsMain().subscribe({ response ->
            if (response.isSuccessful) {
                // deleteComplete gets the ids that were sent, not anything read from the response.
                view?.deleteComplete(list)
            } else {
                view?.showToast(getStringForLayoutByKey("err_common"))
            }
        }, { err -> view?.didReceiveError(err, context) { this.deleteVisitors(context, list) } })
                .addTo(compositeDisposable)
    }
}
