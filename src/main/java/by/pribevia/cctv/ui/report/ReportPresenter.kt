/*
 * Sends a camera issue report through NetworkManager and tells the attached view about progress,
 * success or errors. The request is subscribed through subsIoObsMain, and its subscription goes
 * into a composite disposable that destroy clears. Callers attach a view before sending, then
 * detach and destroy.
 */
package by.pribevia.cctv.ui.report

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ReportPresenter @Inject constructor() : ReportContract.Presenter {
    var view: ReportContract.View? = null
    @Inject
    lateinit var apiManager: NetworkManager
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun sendReport(key: String, id: String, context: Context) {
        // Nothing is sent while no view is attached.
        view?.let { view ->
            view.showOrHideProgressBar(true)
            apiManager.sendReport(
                key,
                id
            ).subsIoObsMain().subscribe({
                // These calls read this.view rather than the captured view, so a result that
                // arrives after detach is dropped.
                this.view?.showOrHideProgressBar(false)
                this.view?.showResult()
            }, { e ->
                this.view?.didReceiveError(e, context) {
                    // The retry action passed to error handling sends the report again with the
                    // same key, id and context.
                    sendReport(key, id, context)
                }
            }).addTo(compositeDisposable)
        }
    }

    override fun detachView(view: ReportContract.View) {
        this.view = null
    }

    override fun attachView(view: ReportContract.View) {
        this.view = view
    }

    override fun destroy() {
        // clear disposes pending requests but leaves the container usable, so sending can resume
        // after the view is attached again.
        compositeDisposable.clear()
    }
}
