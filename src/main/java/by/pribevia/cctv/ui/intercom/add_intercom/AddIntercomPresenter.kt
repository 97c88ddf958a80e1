/*
 * Runs the screen's two network calls, subscribing through subsIoObsMain and delivering results to
 * whichever view is attached. Every subscription goes into one CompositeDisposable, which destroy
 * clears. After detachView the view is null, and every callback goes through view?., so late
 * results are dropped.
 */
package by.pribevia.cctv.ui.intercom.add_intercom

import android.content.Context
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain
import com.sysanex.aipixmobilesdk.getErrorMessage
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import retrofit2.HttpException

class AddIntercomPresenter @Inject constructor() : AddIntercomContract.Presenter {

    @Inject
    lateinit var apiManager: NetworkManager
    private val compositeDisposable = CompositeDisposable()
    var view: AddIntercomContract.View? = null

    override fun attachView(view: AddIntercomContract.View) {
        this.view = view
    }

    override fun detachView(view: AddIntercomContract.View) {
        this.view =  null
    }

    override fun destroy() {
        // clear disposes the pending requests but leaves the container usable for later calls.
        compositeDisposable.clear()
    }

    override fun getActivationCode(context: Context) {
        // Nothing is requested while no view is attached.
        view?.run {
            showOrHideProgressBar(true)
            apiManager.getActivationCode()
                .subsIoObsMain()
                .subscribe ({
                    view?.showOrHideProgressBar(false)
                    view?.showActivationCode(it)
            },{
                // Hands the error to didReceiveError, together with a lambda that repeats this
                // same request.
                view?.didReceiveError(it, context) { getActivationCode(context) }
            }).addTo(compositeDisposable)
        }
    }

    override fun setFlat(context: Context, idIntercom: String, flat: String) {
        view?.run {
            showOrHideProgressBar(true)
            apiManager.setIntercomFlat(idIntercom, flat)
                .subsIoObsMain()
                .subscribe ({
                    view?.showOrHideProgressBar(false)
                    view?.successSetFlat(it)
                },{
                    view?.showOrHideProgressBar(false)
                    var errorText = this@AddIntercomPresenter.getStringForLayoutByKey("err_common")
                    // Only an HTTP 422 shows the server's message, read through the SDK's
                    // getErrorMessage and falling back to err_common when that yields null. Every
                    // other failure shows err_common.
                    if (it is HttpException && it.code() == 422) {
                        errorText = getErrorMessage(it) ?: this@AddIntercomPresenter.getStringForLayoutByKey("err_common")
                    }
                    view?.errorSetFlat(errorText)
                }).addTo(compositeDisposable)
        }
    }

}
