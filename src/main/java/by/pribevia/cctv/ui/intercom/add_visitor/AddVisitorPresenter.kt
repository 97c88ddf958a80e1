/*
 * Connects the add-visitor screen to NetworkManager. Each call subscribes to a request through
 * subsIoObsMain and passes the outcome to whichever view is attached at that moment. Each
 * subscription goes into the shared CompositeDisposable, so destroy() can dispose every pending
 * request at once. attachView must run before getIntercoms, because that method does nothing while
 * no view is set.
 */
package by.pribevia.cctv.ui.intercom.add_visitor

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.sysanex.aipixmobilesdk.models.IntercomCodeData

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class AddVisitorPresenter @Inject constructor() :
    AddVisitorContract.Presenter {
    var view: AddVisitorContract.View? = null
    @Inject
    lateinit var apiManager: NetworkManager

    val TAG = javaClass.simpleName
    override var compositeDisposable = CompositeDisposable()

    override fun getStringForLayoutByKey(key: String): String {
        return super.getStringForLayoutByKey(key)
    }

    override fun addVisitor(context: Context, id: String, title: String, expired_at: String) {
        val data: IntercomCodeData = IntercomCodeData(title, expired_at)
        val disposable = apiManager.storeIntercomCode(id, data)
            .subsIoObsMain()
            .subscribe({
                view?.showOrHideProgressBar(false)
                view?.visitorAdded(it)
            }, {
                // On failure the view's error handler gets a retry action that repeats addVisitor
                // with the same id, title and expiry.
                view?.didReceiveError(it, context, action = { addVisitor(context, id, title, expired_at) })
            })
        disposable.addTo(compositeDisposable)
    }

    override fun getIntercoms(context: Context, page: String) {
        // run on the nullable view turns the whole request into a no-op when no view is attached.
        // Inside, the field is read again through view?, so a view detached mid-request gets no
        // callbacks.
        view?.run {
            view?.showOrHideProgressBar(true)
            val disposable = apiManager.getIntercoms(page)
                .subsIoObsMain()
                .subscribe({response ->
                    view?.showOrHideProgressBar(false)
                    // A non-null next link means more pages follow. For example, page 1 of 3 sends
                    // true and page 3 sends false.
                    view?.setNextPage(response.links.next != null)
                    view?.setPerPage(response.meta.per_page)
                    // The list is shown only when the response and its data are non-null.
                    response?.data?.let {
                        view?.showIntercoms(it)
                    }
                }, {
                    view?.didReceiveError(it, context, action = {
                        getIntercoms(context, page)
                })
            })
            disposable.addTo(compositeDisposable)
        }
    }

    override fun detachView(view: AddVisitorContract.View) {
        this.view = null
    }

    override fun attachView(view: AddVisitorContract.View) {
        this.view = view
    }

    override fun destroy() {
        // clear() disposes every pending subscription but keeps the container usable, so later
        // calls can subscribe again.
        compositeDisposable.clear()
    }
}
