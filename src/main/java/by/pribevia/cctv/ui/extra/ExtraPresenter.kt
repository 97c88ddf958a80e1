/*
 * Calls the network logout and, on success or error, runs the same local logout: it tells the view
 * to leave, blanks the SDK user token, disconnects the SDK pusher and clears user storage. On
 * error it also empties the shared error handler's callback list and saves the current token in
 * prefs.tokenForLogout. Subscriptions go into compositeDisposable, and destroy clears it.
 */
package by.pribevia.cctv.ui.extra

import android.content.Context

import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.sysanex.aipixmobilesdk.AipixSDK

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ExtraPresenter @Inject constructor() : ExtraContract.Presenter {

    val TAG = "ExtraPresenter"

    @Inject
    lateinit var apiManager: NetworkManager

    var view: ExtraContract.View? = null
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun logout(context: Context) {

        // The view is told first, then the SDK and storage are cleared. The view's restart
        // therefore starts while the user data still exists.
        val logoutAction = {
            view?.logoutResult()
            AipixSDK.setUserToken("")
            AipixSDK.getPusherAipix().onDisconnect()
            userStorage.logout()
        }

        // With no attached view, nothing runs at all: no network call and no local logout.
        view?.also {
            it.showOrHideProgressBar(true)
            apiManager.logout()
                .subsIoObsMain()
                .subscribe(
                    { body ->
                        view?.showOrHideProgressBar(false)
                        logoutAction()
                    },
                    { error ->
                        view?.showOrHideProgressBar(false)
                        SingletonErrorHandler.instance.callbackList.clear()
                        prefs.tokenForLogout = userStorage.token
                        logoutAction()
                    }
                ).addTo(compositeDisposable)
        }
    }

    override fun attachView(view: ExtraContract.View) {
        this.view = view
    }

    override fun detachView(view: ExtraContract.View) {
        this.view = null
    }

    override fun destroy() {
        compositeDisposable.clear()
    }
}
