/*
 * Signs a user in by login, password and session id, stores the returned token and user, sets up
 * the AipixSDK pusher, and lists or deletes sessions. Each request shows the progress bar, goes
 * through subsIoObsMain, and adds its Disposable to one CompositeDisposable that destroy clears.
 * Requests start only inside view?.run, so nothing is sent while no view is attached. Login errors
 * pass through handleErrorAuth: an HTTP 419 body is parsed into a LoginResponse whose session list
 * is shown, and any other error goes to didReceiveError with a lambda that repeats the same call.
 */
package by.pribevia.cctv.ui.session

import android.content.Context

import by.pribevia.cctv.App
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.appKeyFull
import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.network.socketUrlFull
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.setLogin
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.google.gson.GsonBuilder
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.LoginResponse

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import okhttp3.ResponseBody

import retrofit2.HttpException

class SessionPresenter @Inject constructor() : SessionContract.Presenter {

    /**
     * Set by attachView and cleared by detachView; callbacks that use view?. skip their UI calls
     * after detach.
     */
    var view: SessionContract.View? = null
    /**
     * Holds every request subscription so destroy can dispose the requests still in flight;
     * clear() leaves it usable for later requests.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Injected field; it must be filled before any request method runs, or the lateinit access
     * throws.
     */
    @Inject
    lateinit var apiManager: NetworkManager

    override fun closeSession(
        login: String,
        password: String,
        session_id: String,
        captcha: String?,
        key: String?,
        context: Context
    ) {
        view?.run {
            showOrHideProgressBar(true)

            val disposable = apiManager.login(login, password, session_id)
                .subsIoObsMain()
                .subscribe(
                    { result -> authFinish(result, false) },
                    { error ->
                        handleErrorAuth(error, "", "", context) {
                            // Retry lambda: if handleErrorAuth passes it to didReceiveError, it
                            // repeats the login with the same arguments.
                            closeSession(login, password, session_id, captcha, key, context)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }

    }

    /**
     * Accepts the login only when access_token is non-empty and user is present. It stores both,
     * pushes them into AipixSDK and registers the messaging token. Then it either connects with
     * the stored socket URL or fetches one first.
     */
    private fun authFinish(result: LoginResponse, isCallback: Boolean = false) {
        view?.showOrHideProgressBar(false)
        if (!result.access_token.isNullOrEmpty() && result.user != null) {
            userStorage.token = result.access_token
            userStorage.userData = result.user

            // The values are read back from userStorage after being written, and a missing id or
            // access_token_id becomes "".
            AipixSDK.setUserToken(userStorage.token)
            AipixSDK.setUserId(userStorage.userData?.id?.toString() ?: "")
            AipixSDK.setAccessTokenId(userStorage.userData?.access_token_id ?: "")

            MessagingService(apiManager).getMainServices()?.setTokenToServer()

            // With a stored profile whose socket_url is non-empty, the SDK is built and connected
            // at once. Otherwise getSocketUrl does this after its request, and setLogin(true)
            // below runs before that request finishes.
            if (profileStorage.profile != null && profileStorage.profile!!.socket_url.isNotEmpty()) {
                buildAipixSdk()
                AipixSDK.getPusherAipix().onConnect()
                view?.showResult()
            } else {
                getSocketUrl(isCallback)
            }
            setLogin(true)
        } else {
            setLogin(false)
            view?.showToast(getStringForLayoutByKey("err_user_exist"))
        }
    }

    /**
     * Configures the pusher from the stored token and user. With no userData the id becomes "0"
     * and the access token id becomes "".
     */
    fun buildAipixSdk() {
        AipixSDK.getPusherAipix().Builder(
            baseUrl,
            socketUrlFull,
            appKeyFull,
            App.userStorage.token,
            (App.userStorage.userData?.id ?: 0).toString(),
            App.userStorage.userData?.access_token_id ?: ""
        )
    }

    private fun getSocketUrl(isCallback: Boolean) {
        view?.run {
            showOrHideProgressBar(true)

            val disposable = apiManager.getSocketUrl()
                .subsIoObsMain()
                .subscribe(
                    { url ->
                        showOrHideProgressBar(false)
                        // Spaces are removed before the check, so a URL of only spaces counts as
                        // empty and "a b" is saved as "ab".
                        if (url.ws_url.replace(" ", "").isNotEmpty()) {
                            // The new profile copies id, name and api_url from the stored one, or
                            // takes their defaults when no profile is stored.
                            profileStorage.profile = ProfileUser(
                                profileStorage.profile?.id ?: 0,
                                profileStorage.profile?.name ?: "",
                                profileStorage.profile?.api_url ?: "",
                                url.ws_url.replace(" ", ""),
                                url.app_key
                            )
                            // The SDK is rebuilt only when a new URL was saved; otherwise
                            // onConnect below uses the earlier build.
                            buildAipixSdk()
                        }

                        AipixSDK.getPusherAipix().onConnect()
                        view?.showResult()
                    },
                    { error ->
                        showOrHideProgressBar(false)
                        // A failed socket URL request still finishes with showResult, so the login
                        // completes without a new socket URL.
                        view?.showResult()
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    /**
     * Exchanges key and session_id for a login. The token check matches authFinish, but the
     * profile and the socket connection are left unchanged. The messaging token is sent before
     * userData is stored.
     */
    override fun callbackUrlExternal(key: String, session_id: String, context: Context) {
        view?.run {
            showOrHideProgressBar(true)

            val disposable = apiManager.callbackUrlExternalSession(key, session_id)
                .subsIoObsMain()
                .subscribe(
                    { result ->
                        view?.showOrHideProgressBar(false)
                        if (!result.access_token.isNullOrEmpty() && result.user != null) {
                            userStorage.token = result.access_token
                            AipixSDK.setUserToken(userStorage.token)
                            MessagingService(apiManager).getMainServices()?.setTokenToServer()
                            userStorage.userData = result.user
                            AipixSDK.setUserToken(userStorage.token)
                            AipixSDK.setUserId(userStorage.userData?.id?.toString() ?: "")
                            AipixSDK.setAccessTokenId(userStorage.userData?.access_token_id ?: "")
                            view?.showResult()

                            setLogin(true)
                        } else {
                            setLogin(false)
                            view?.showToast(getStringForLayoutByKey("err_user_exist"))
                        }
                    },
                    { error ->
                        handleErrorAuth(error, "", "", context) {
                            callbackUrlExternal(key, session_id, context)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    /**
     * Loads the session list into the view; on error, didReceiveError gets a retry that reloads
     * it.
     */
    override fun getSession(context: Context) {
        view?.run {
            showOrHideProgressBar(true)

            val disposable = apiManager.getSession()
                .subsIoObsMain()
                .subscribe(
                    { result ->
                        view?.showOrHideProgressBar(false)
                        view?.showSessionList(result)

                    },
                    { error ->
                        view?.didReceiveError(error, context) {
                            getSession(context)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    override fun deleteSession(id: String, context: Context) {
        view?.run {
            showOrHideProgressBar(true)

            val disposable = apiManager.deleteSession(id)
                .subsIoObsMain()
                .subscribe(
                    { result ->
                        view?.showOrHideProgressBar(false)
                        // Reloads the list after a deletion so the view shows what remains; this
                        // shows the progress bar again.
                        getSession(context)
                    },
                    { error ->
                        view?.didReceiveError(error, context) {
                            deleteSession(id, context)
                        }
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    /**
     * Clears the view whatever argument is passed; subscriptions keep running until destroy.
     */
    override fun detachView(view: SessionContract.View) {
        this.view = null
    }

    override fun attachView(view: SessionContract.View) {
        this.view = view
    }

    override fun destroy() {
        // Disposes pending requests, so their callbacks no longer fire.
        compositeDisposable.clear()
    }

    /**
     * Any error that is not an HttpException goes to didReceiveError with code -1. A 419 response
     * shows the sessions found in its body, and any other HTTP code gets the generic handling.
     */
    private fun handleErrorAuth(
        error: Throwable,
        login: String,
        password: String,
        context: Context,
        action: () -> Unit
    ) {
        view?.showOrHideProgressBar(false)
        var code = 0
        try {
            code = if (error is HttpException) {
                error.code()
            } else {
                view!!.didReceiveError(error, context, -1, action)
                return
            }
        } catch (e: Exception) {
            e.message
            return
        }

        var errorBody: ResponseBody? = null
        try {
            // 419: the error body carries the list of active sessions
            if (code == 419) {
                // errorBody is kept outside the try so the finally block can close it.
                errorBody = (error as HttpException).response()?.errorBody()
                val converter =
                    GsonBuilder().create().fromJson(errorBody?.string(), LoginResponse::class.java)
                // Nothing is shown when the body has no sessions, and a missing key is passed as
                // "".
                converter.sessions?.let { view?.showSessionList(it, converter.key ?: "") }

            } else {
                view!!.didReceiveError(error, context, -1, action)
            }
        } catch (e: Exception) {
            e.message
            // Parse failures fall back to the generic error. When there is no body, Gson's
            // fromJson returns null and the exception that follows lands here.
            view?.didReceiveError(error, context, -1, action)
        } finally {
            try {
                // Closes the body whether parsing succeeded or not; errors from close are ignored.
                errorBody?.close()
            } catch (e: Exception) {
                e.message
            }
        }
    }

    /**
     * Forwards to the default implementation from SessionContract.Presenter.
     */
    override fun getStringForLayoutByKey(key: String): String = super.getStringForLayoutByKey(key)
}
