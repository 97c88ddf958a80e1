/*
 * Drives the login screen: password login, external code-based login, captcha loading, static
 * settings and logout, each run as an RxJava request on NetworkManager. Every subscription is
 * added to one CompositeDisposable so destroy() can cancel them. A successful login goes through
 * authFinish, which stores the token and user, sends the push token and configures AipixSDK.
 * getSocketUrl then fetches the socket address, updates the stored profile, rebuilds the pusher
 * and tells the view to finish. Failures go through handleErrorAuth, which sends HTTP 419 to the
 * session screen, 422 to the blocked-user handler and other errors to the shared handler with a
 * retry lambda.
 */
package by.pribevia.cctv.ui.auth

import android.content.Context
import by.pribevia.cctv.App
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.appKeyFull
import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.network.socketUrlFull
import by.pribevia.cctv.prefs
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.setLogin
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.data.ProfileUser
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.LoginResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolSession
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import retrofit2.HttpException
import javax.inject.Inject

class AuthPresenter @Inject constructor(): AuthContract.Presenter {
    /**
     * apiManager is lateinit and field-injected, so it must be set before any request method runs.
     */
    @Inject
    lateinit var apiManager: NetworkManager
    /**
     * Most callbacks re-read this field with ?., so their UI updates are skipped once detachView
     * clears it. getSocketUrl's progress-bar calls use the view captured when the request started
     * instead.
     */
    var view: AuthContract.View? = null
    val TAG = "AuthPresenter"
    /**
     * clear() disposes pending subscriptions but keeps the container usable, so requests started
     * after destroy() are still tracked.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun attachView(view: AuthContract.View) {
        this.view = view
    }

    /**
     * The argument is ignored, and whatever view is attached is cleared.
     */
    override fun detachView(view: AuthContract.View) {
        this.view = null
    }
    override fun destroy() {
        compositeDisposable.clear()
    }

    /**
     * Both success and an HTTP 401 are reported as a successful logout of the previous token. Any
     * other error produces no view call, and no progress bar is shown.
     */
    override fun logout(context: Context) {
        view?.let {
            apiManager.logout().subsIoObsMain()
                .subscribe(
                    { response ->
                        // Успешный logout
                        view?.successLogoutForPreviousToken()
                    },
                    { error ->
                        if (error is HttpException && error.code() == 401) {
                            view?.successLogoutForPreviousToken()
                        }
                    }
                )
                .addTo(compositeDisposable)         }
    }

    /**
     * On failure the retry lambda repeats the identical request with the same credentials, captcha
     * and key. On 419 the login and password are also passed to the session screen.
     */
    override fun login(
        login: String,
        password: String,
        captcha: String?,
        key: String?,
        context: Context
    ) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            apiManager.login(login, password, "", captcha, key).subsIoObsMain()
                .subscribe(
                    { result ->
                        authFinish(result, false)
                    },
                    { error ->
                        handleErrorAuth(error, login, password, context) {
                            this.login(login, password, captcha, key,  context)
                        }
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    /**
     * Requests the external auth URL and shows it in the view's web view. That flow is finished by
     * callbackUrlExternal, which passes isCallback = true so the view gets showResultCallback
     * instead of showResult.
     */
    override fun authUrlExternal(context: Context) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            apiManager.authUrlExternal().subsIoObsMain()
                .subscribe(
                    { data ->
                        this.view?.showOrHideProgressBar(false)
                        this.view?.showWebView(data.url)
                    },
                    { error ->
                        handleErrorAuth(error, "", "", context) {
                            this.authUrlExternal(context)
                        }
                    }
                )
                .addTo(compositeDisposable)
        }

    }

    override fun callbackUrlExternal(code: String, context: Context) {
        view?.let { view ->
            view.showOrHideProgressBar(true)

            apiManager.callbackUrlExternal(code).subsIoObsMain()
                .subscribe(
                    { result ->
                        authFinish(result, true)
                    },
                    { error ->
                        handleErrorAuth(error, "", "", context) {
                            this.callbackUrlExternal(code,  context)
                        }
                    }
                )
                .addTo(compositeDisposable)
        }

    }

    /**
     * Success needs both a non-empty access_token and a non-null user. For example, a token with
     * user == null takes the else branch, clears the login flag and shows the err_user_exist
     * string. isCallback is only passed on to pick the final view callback.
     */
    private fun authFinish(result: LoginResponse, isCallback: Boolean = false) {
        view?.showOrHideProgressBar(false)
        if (!result.access_token.isNullOrEmpty() && result.user != null) {
            // Token and user are stored before the SDK setters, which read them back from
            // userStorage, and before the push token is sent, which needs the user's token.
            userStorage.token = result.access_token
            userStorage.userData = result.user
            // A fresh MessagingService sends the push token, and the step is skipped if
            // getMainServices() returns null.
            val messagingService = MessagingService(apiManager)
            messagingService.getMainServices()?.setTokenToServer()

            AipixSDK.setUserToken(userStorage.token)
            // The user id falls back to "" here, while buildAipixSdk falls back to 0. For example,
            // id 42 becomes "42".
            AipixSDK.setUserId((userStorage.userData?.id ?: "").toString())

            AipixSDK.setAccessTokenId(userStorage.userData?.access_token_id?:"")
            getSocketUrl(isCallback)
            // setLogin(true) runs right after the socket request starts, without waiting for it to
            // finish.
            setLogin(true)
        } else {
            setLogin(false)
            view?.showToast(getStringForLayoutByKey("err_user_exist"))
        }
    }

    /**
     * Both success and failure end with showResult or showResultCallback, so a socket URL error
     * never stops the login. It only skips the profile update and the SDK rebuild.
     */
    private fun getSocketUrl(isCallback: Boolean) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            apiManager.getSocketUrl().subsIoObsMain()
                .subscribe(
                    { result ->
                        view.showOrHideProgressBar(false)
                        // All spaces are removed, and if nothing remains the stored profile and
                        // pusher setup are left unchanged.
                        val url = result.ws_url.replace(" ", "")

                        if (url.isNotEmpty()){
                            // When no profile is stored, a default one with id 0 is created first
                            // so the copy below can read id, name and api_url with !!.
                            profileStorage.profile?:run {
                                profileStorage.profile = ProfileUser(0, "external", "https://video-portal.example/")
                            }
                            // Keeps id, name and api_url, and replaces the socket URL and app key
                            // with the server's values before the pusher is rebuilt.
                            profileStorage.profile = ProfileUser(
                                profileStorage.profile!!.id,
                                profileStorage.profile!!.name,
                                profileStorage.profile!!.api_url,
                                url,
                                result.app_key)
                            buildAipixSdk()

                        }

                        // onConnect is called whether or not the pusher was just rebuilt.
                        AipixSDK.getPusherAipix().apply {
                            this.onConnect()
                        }
                        if (isCallback) {
                            this.view?.showResultCallback()
                        } else {
                            this.view?.showResult()
                        }
                    },
                    { error ->
                        view.showOrHideProgressBar(false)
                        if (isCallback) {
                            this.view?.showResultCallback()
                        } else {
                            this.view?.showResult()
                        }
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    /**
     * Passes the base URL, socket URL, app key, stored token, user id (0 when there is no user)
     * and access token id to the pusher Builder.
     */
    fun buildAipixSdk() {
        AipixSDK.getPusherAipix()
            .Builder(
                baseUrl,
                socketUrlFull,
                appKeyFull,
                App.userStorage.token,
                (App.userStorage.userData?.id ?: 0).toString(),
                App.userStorage.userData?.access_token_id?:""
            )
    }

    /**
     * action is the caller's retry lambda, handed to didReceiveError. login and password are used
     * only for the 419 session screen.
     */
    private fun handleErrorAuth(
        error: Throwable,
        login: String,
        password: String,
        context: Context,
        action: () -> Unit

    )  {
        view?.showOrHideProgressBar(false)
        try {
            // Non-HTTP errors such as network failures skip the status-code branches and are
            // reported with code -1.
            if (error !is HttpException) {
                view?.resetStatusBarColor()
                view!!.didReceiveError(error, context,-1, action)
                return
            }

            val code = error.code()
            when (code) {
                // The body is read once, since string() consumes it. It is parsed first as a
                // LoginResponse, and if that throws, as a JSON array of VideocontrolSession
                // wrapped in a LoginResponse whose other arguments are null. Either result opens
                // the session screen.
                419 -> {
                    val response = error.response()
                    var errorBody: ResponseBody? = null
                    var errorBodyString: String? = null
                    try {
                        errorBody = response?.errorBody()

                        errorBodyString = errorBody?.string()
                        val gson = GsonBuilder().create()

                        // Попробуем распарсить как LoginResponse
                        val loginResponse = try {
                            gson.fromJson(errorBodyString, LoginResponse::class.java)
                        } catch (e: Exception) {
                            // Если не получилось, попробуем как массив сессий
                            val sessions: java.util.ArrayList<VideocontrolSession> =
                                    gson.fromJson(errorBodyString, object : TypeToken<java.util.ArrayList<VideocontrolSession>>() {}.type)

                            LoginResponse(null, null, sessions, null, null)
                        }

                        view?.showSessionScreen(loginResponse, login, password)
                    } catch (eSub: Exception) {
                        view?.resetStatusBarColor()
                        view?.didReceiveError(error, context, -1, action)
                    } finally {
                        // Closes the body whether or not parsing succeeded; errorBody stays null
                        // if no response body was obtained.
                        errorBody?.close()
                    }
                }
                // A 422 goes only to handleBlockedUser, with no generic error dialog or retry.
                422 -> {
                    //Ошибка при блокировке
                    getStringForLayoutByKey("err_422")
                    view?.handleBlockedUser(error)
                }
                else -> {
                    view?.resetStatusBarColor()
                    view!!.didReceiveError(error, context,-1, action)
                }
            }
        } catch (e: Exception) {
            view?.resetStatusBarColor()
            e.message
        }
    }


    /**
     * The flags use == true, so a null from the server is stored as false. The prefs are written
     * before the view is notified.
     */
    override fun getStaticBasic(context: Context) {
        view?.let {
            apiManager.getStaticBasic().subsIoObsMain()
                .subscribe(
                    { result ->
                        prefs.isCaptchaAvailable = result.is_captcha_available == true
                        prefs.isExternalAuthEnabled = result.is_external_auth_enabled == true
                        view?.responseStaticsBasic(result)
                    },
                    { error ->
                        handleErrorAuth(error, "","", context) {
                            this.getStaticBasic(context)
                        }
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    /**
     * The captcha result goes straight to the view, and on error the retry reloads the captcha.
     */
    override fun loadCaptcha(context: Context) {
        view?.let {
            apiManager.loadCaptcha().subsIoObsMain()
                .subscribe(
                    { result ->
                        view?.showCaptcha(result)
                    },
                    { error ->
                        handleErrorAuth(error, "","", context) {
                            this.loadCaptcha(context)
                        }
                    }
                )
                .addTo(compositeDisposable)
        }
    }
}
