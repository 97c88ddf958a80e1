/*
 * Presenter that connects the intercom screen's view to network calls: it loads a page of
 * intercoms, renames an intercom, opens a door and sets a flat number. Each public call starts a
 * request only while a view is attached, runs it through subsIoObsMain and adds the subscription
 * to compositeDisposable, which destroy clears. Results reach the view through safe calls because
 * the view may detach before a response arrives. Most failures go to didReceiveError with a lambda
 * that repeats the same call; setFlat instead reports its failure through errorSetFlat.
 */
package by.pribevia.cctv.ui.intercom.pages.main

import android.content.Context
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain
import com.sysanex.aipixmobilesdk.getErrorMessage
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import retrofit2.HttpException

class IntercomsMainPresenter @Inject constructor() : IntercomsMainContract.Presenter {

    /**
     * Holds every request subscription; clear in destroy disposes pending ones and leaves the
     * container usable for later requests.
     */
    override var compositeDisposable = CompositeDisposable()

    /**
     * Set by attachView and cleared by detachView; a null view makes every request method a no-op.
     */
    var view: IntercomsMainContract.View? = null
    val TAG = javaClass.simpleName

    @Inject
    lateinit var localManager: LocalManager
    @Inject
    lateinit var apiManager: NetworkManager

    private var camerasSize = 0
    private var counter = 0


    override fun detachView(view: IntercomsMainContract.View) {
        this.view = null
    }

    override fun attachView(view: IntercomsMainContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getIntercoms(context: Context, page: String) {
        if (view != null) {
            // The success path hides the progress bar; on failure, hiding is left to
            // didReceiveError.
            view!!.showOrHideProgressBar(true)
            val disposable = apiManager.getIntercoms(page)
                .subsIoObsMain()
                .subscribe(
                    {
                        view?.showOrHideProgressBar(false, 0)
                        // A non-null next link means more pages exist, so the last page, with a
                        // null next link, yields false.
                        view?.setNextPage(it.links.next != null)
                        view?.setPerPage(it.meta.per_page)
                        // With null data the pagination values are still passed to the view, but
                        // no list is shown.
                        it.data?.let {
                            view?.showIntercoms(it)
                        }
                    },
                    {
                        view?.didReceiveError(it, context, 0) {
                            // The retry repeats the same page request, showing progress again and
                            // adding a new subscription.
                            getIntercoms(context, page)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    override fun changeIntercomTitle(context: Context, id: Int, title: String) {
        if (view != null) {
            val disposable = apiManager.changeIntercomTitle(id, title)
                .subsIoObsMain()
                .subscribe(
                    {
                        view?.intercomTitleChanged(it)
                    },
                    {
                        view?.didReceiveError(it, context) {
                            changeIntercomTitle(context, id, title)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    override fun openDoor(context: Context, id: String) {
        if (view != null) {
            val disposable = apiManager.openDoor(id)
                .subsIoObsMain()
                .subscribe(
                    {
                        // An unsuccessful response still arrives here; only thrown errors reach
                        // the error callback below.
                        if (it.isSuccessful) {
                            view?.doorOpened()
                        } else {
                            view?.showToast(getStringForLayoutByKey("err_common"))
                        }
                    },
                    {
                        view?.didReceiveError(it, context) {
                            openDoor(context, id)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    override fun setFlat(context: Context, idIntercom: String, flat: String) {
        if (view != null) {
            val disposable = apiManager.setIntercomFlat(idIntercom, flat)
                .subsIoObsMain()
                .subscribe(
                    {
                        view?.successSetFlat(it)
                    },
                    {
                        // 422 carries a server-side message, other errors fall back to the common text
                        val errorMessage = if (it is HttpException && it.code() == 422) {
                            getErrorMessage(it) ?: getStringForLayoutByKey("err_common")
                        } else {
                            getStringForLayoutByKey("err_common")
                        }
                        // Unlike the other calls, no retry is offered; the view only receives the
                        // message.
                        view?.errorSetFlat(errorMessage)
                    }
                )

            disposable.addTo(compositeDisposable)
        }
    }
}
