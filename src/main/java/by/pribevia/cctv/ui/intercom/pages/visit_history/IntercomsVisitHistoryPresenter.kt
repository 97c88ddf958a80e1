/*
 * Presenter that fetches and deletes intercom visit history, running NetworkManager calls through
 * subsIoObsMain and reporting results to the attached view. attachView must come first, since
 * requests are skipped without a view. Each subscription goes into compositeDisposable so destroy
 * can dispose all pending ones together.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import javax.inject.Inject

class IntercomsVisitHistoryPresenter @Inject constructor() : IntercomsVisitHistoryContract.Presenter {

    var view: IntercomsVisitHistoryContract.View? = null

    override var compositeDisposable : CompositeDisposable = CompositeDisposable()

    @Inject
    lateinit var apiManager : NetworkManager

    val TAG = javaClass.simpleName

    override fun detachView(view: IntercomsVisitHistoryContract.View) {
        this.view = null
    }

    override fun attachView(view: IntercomsVisitHistoryContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getVisitHistory(context: Context, page: String) {
        // Callbacks use safe calls because the view may detach before the response arrives.
        if(view != null){
            view?.showOrHideProgressBar(true)

            apiManager.getVisitHistory(page).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false, 2)

                // Paging continues only while the response carries a next link; a null next link
                // marks the last page.
                view?.setNextPage((if(it.links.next == null) false else true))
                view?.setPerPage(it.meta.per_page)

                val data = it.data
                if(data != null){
                    view?.showVisitHistory(data)
                }

            }, {
                // On failure the error handler receives a retry lambda that repeats the same page
                // request.
                view?.didReceiveError(it, context, 2){
                    getVisitHistory(context, page)
                }
            }).addTo(compositeDisposable)
        }
    }

    override fun deleteVisitHistory(context: Context, list: ArrayList<Int>) {
        if(view != null){
            view?.showOrHideProgressBar(true)

            apiManager.deleteVisitHistory(list).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false, 2)

                // An unsuccessful response leaves the list unchanged and shows a generic error
                // instead of calling deleteComplete.
                if(it.isSuccessful){
                    view?.deleteComplete(list)
                }else{
                    view?.showToast(getStringForLayoutByKey("err_common"))
                }

            }, {
                view?.didReceiveError(it, context, 2){
                    deleteVisitHistory(context, list)
                }
            }).addTo(compositeDisposable)
        }
    }
}
