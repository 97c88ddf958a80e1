/*
 * Presenter for camera search that trims the typed text, requests a search tree through
 * NetworkManager and pushes progress, results or errors to the attached view. attachView and
 * detachView only set the nullable view, and every callback goes through view?., so updates that
 * arrive after detach are dropped. Each request subscription is added to compositeDisposable, and
 * destroy clears it.
 */
package by.pribevia.cctv.ui.cameras.searching

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SearchPresenter @Inject constructor() : SearchContract.Presenter {

    @Inject
    lateinit var apiManager: NetworkManager
    var view: SearchContract.View? = null
    private var compositeDisposable = CompositeDisposable()

    val TAG = "SearchPresenter"

    override fun detachView(view: SearchContract.View) {
        this.view = null
    }

    override fun attachView(view: SearchContract.View) {
        this.view = view
    }


    override fun destroy() {
        // clear disposes the pending requests but leaves the container usable for later
        // subscriptions.
        compositeDisposable.clear()
    }


    override fun getSearchTree(search: String, context: Context) {
        view?.apply {
            // Strip leading and trailing spaces before querying
            val query = when {
                // For example, " cam " becomes "cam " here and then "cam" after trimEnd.
                search.startsWith(" ") -> search.trimStart().toString()
                else -> search
            }.let { if (it.endsWith(" ")) it.trimEnd().toString() else it }

            // Input of only spaces ends up empty, so results are cleared with no network call; the
            // return leaves getSearchTree because apply is inline.
            if (query.isEmpty()) {
                view?.clearResult()
                return
            }
            view?.showOrHideProgressBar(true)
            subsIoObsMain(apiManager.getSearchTree(query))
                    .subscribe({
                        view?.showOrHideProgressBar(false)
                        // A null response becomes an empty list.
                        val resultData = ArrayList(it ?: arrayListOf())
                        view?.showResult(resultData)
                    }, {
                        view?.showOrHideProgressBar(false)
                        // The retry reruns with the untrimmed search, which is trimmed again.
                        view?.didReceiveError(it, context) { getSearchTree(search, context) }
                    }).addTo(compositeDisposable)
        }
    }

}
