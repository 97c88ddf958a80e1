/*
 * Presenter for the main screen that turns view actions into requests on the injected
 * NetworkManager and sends the results back to the attached view. Most methods follow one pattern:
 * show the progress bar, pipe the request through subsIoObsMain, and subscribe. On success they
 * hide the progress bar, often show a localized toast, and call an update method on the view. On
 * error they hand the throwable to didReceiveError with a lambda that retries the same call with
 * the same arguments. attachView must come first, because most requests do nothing while no view
 * is attached; destroy disposes every subscription kept in compositeDisposable. Some responses are
 * written into the global userStorage, localData, profileStorage and prefs stores rather than only
 * passed to the view.
 */
package by.pribevia.cctv.ui.main

import android.content.Context
import by.pribevia.cctv.App
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.localData
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.appKeyFull
import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.network.socketUrlFull
import by.pribevia.cctv.prefs
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.userStorage
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters
import com.sysanex.aipixmobilesdk.models.toChildCamera
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import logcat.logcat

/**
 * Built by the injector, with apiManager filled in afterwards by field injection.
 */
class MainPresenter @Inject constructor() : MainContract.Presenter {
    /**
     * Because this is lateinit, calling a request method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiManager: NetworkManager
    /**
     * Callbacks read this with ?., so a response that arrives after detachView skips the view
     * updates. Any writes to the storage objects still happen.
     */
    var view: MainContract.View? = null
    val TAG = "MainPresenter"
    /**
     * Every subscription is added here so that destroy can stop responses that are still pending.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Clears whatever view is attached; the argument is not compared with it.
     */
    override fun detachView(view: MainContract.View) {
        this.view = null
    }

    override fun attachView(view: MainContract.View) {
        this.view = view
    }

    override fun destroy() {
        // clear() disposes the current subscriptions but keeps the container usable, so requests
        // made after destroy are still tracked.
        compositeDisposable.clear()
    }

    override fun createFavorite(id: String, context: Context) {
        FirebaseAnalyticsManager.logEvent(type = "ADD_CAMERAS_TO_FAVORITES")
        // The analytics event above is logged even when no view is attached and the request is
        // skipped.
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.createFavorite(id).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                view?.showToast(getStringForLayoutByKey("favorite_added"))
                view?.updateFromCreateFavorite(it)

            }, {
                it.message
                // The retry lambda calls createFavorite again, so each retry logs the analytics
                // event once more.
                view?.didReceiveError(it, context = context) { createFavorite(id, context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun deleteFavorite(id: String, context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.deleteFavorite(id).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                view?.showToast(getStringForLayoutByKey("favorite_deleted"))
                // id must be a decimal integer string, for example "42" gives 42; any other value
                // makes toInt() throw a NumberFormatException.
                view?.updateFromDeleteFavorite(it, id.toInt())
            }, {
                it.message
                view?.didReceiveError(it, context = context) { deleteFavorite(id, context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun renameCamera(id: String, name: String, context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.renameCamera(id, name).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                view?.showToast(getStringForLayoutByKey("camera_renamed"))
                view?.updateFromRenameCamera(it)
            }, {
                it.message
                view?.didReceiveError(it, context = context) { renameCamera(id, name, context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun logout(context: Context) {
        // These steps are shared by both outcomes: the view is told first, then the SDK token is
        // cleared, the pusher socket is disconnected, and the stored user is logged out.
        val actionLogout = {
            view?.logoutResult()
            AipixSDK.setUserToken("")
            AipixSDK.getPusherAipix().onDisconnect()
            userStorage.logout()
        }
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.logout().subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                actionLogout()
            }, {
                view?.showOrHideProgressBar(false)
                // Drops the pending retry callbacks held by the error handler, so none of them can
                // fire after logout.
                SingletonErrorHandler.instance.callbackList.clear()
                // The token is saved before actionLogout runs userStorage.logout(), so it is read
                // while still present.
                prefs.tokenForLogout = userStorage.token
                actionLogout()
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun getUser(context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.getUser().subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                // The fetched user is stored globally before the view re-checks permissions, so
                // that check sees the new data.
                userStorage.userData = it
                view?.updatePermissions()
            }, {
                it.message
                view?.didReceiveError(it, context = context) { getUser(context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun getStatics(context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.getStatics().subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                // Caches the reference lists from the statics response for other screens to use;
                // the view only gets its progress bar hidden.
                localData.cameraIssues = it.camera_issues
                localData.videoRates = it.video_rates
                localData.analyticTypes = it.analytic_types
                localData.analyticCases = it.analytic_cases
                localData.analyticEvents = it.analytic_events
                localData.markTypes = it.mark_types
                // The event filters are built only from analytic_types.
                localData.analyticFilters = VideocontrolEventFilters(it.analytic_types)

            }, {
                it.message
                view?.didReceiveError(it, context = context) { getStatics(context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun createGroup(name: String, context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.createGroup(name).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                // The response body is not used; the view reloads groups based on the action key
                // alone.
                view?.updateGroups(null, "ACTION_CREATE_GROUP", null)
            }, {
                it.message
                view?.didReceiveError(it, context = context) { createGroup(name, context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun renameGroup(id: String, name: String, context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.renameGroup(id, name).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                view?.showToast(getStringForLayoutByKey("group_renamed"))
                // The renamed group is converted with toChildCamera before the view gets it.
                view?.updateGroups(null, "ACTION_RENAME_GROUP", it.toChildCamera())
            }, {
                it.message
                view?.didReceiveError(it, context = context) { renameGroup(id, name, context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    override fun putGroup(id: String, name: String, list: List<Int>, context: Context) {
        FirebaseAnalyticsManager.logEvent(type = "ADD_CAMERAS_TO_GROUP")
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.putGroup(id, name, list).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                view?.updateGroups(null, "ACTION_PUT_IN_GROUP", it.toChildCamera())
            }, {
                it.message
                view?.didReceiveError(it, context = context) { putGroup(id, name, list, context) }
            })
            d.addTo(compositeDisposable)
        }

    }

    override fun deleteGroup(id: Int, context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            val d = apiManager.deleteGroup(id).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                view?.updateGroups(null, "ACTION_DELETE_GROUP", null)
            }, {
                it.message
                view?.didReceiveError(it, context = context) { deleteGroup(id, context) }
            })
            d.addTo(compositeDisposable)
        }
    }

    /**
     * Runs whether or not a view is attached, and an empty error handler ignores any failure.
     */
    override fun getSocketUrl() {
        val d = apiManager.getSocketUrl().subsIoObsMain().subscribe({
            // When the stored profile already has this socket URL, the method returns here and
            // neither rebuilds nor reconnects the pusher.
            if (profileStorage.profile?.socket_url == it.ws_url) return@subscribe
            var url = it.ws_url
            // Strips every space, so " a b " becomes "ab".
            url = url.replace(" ", "")
            if (url.isNotEmpty()) {
                // Creates a placeholder profile when none exists, so the copy below has an id,
                // name and api_url to keep.
                if (profileStorage.profile == null) profileStorage.profile = ProfileUser(0, "external",
                    "https://video-portal.example/")
                // Keeps id, name and api_url, and replaces only the socket URL and the app key.
                profileStorage.profile = ProfileUser(
                    profileStorage.profile!!.id,
                    profileStorage.profile!!.name,
                    profileStorage.profile!!.api_url,
                    url,
                    it.app_key
                )

                // Rebuilds the pusher with the current user's token. The user id falls back to "0"
                // and the access token id to an empty string when userData is null.
                AipixSDK.getPusherAipix().Builder(baseUrl, socketUrlFull, appKeyFull, App.userStorage.token, (App.userStorage.userData?.id ?:0).toString(), App.userStorage.userData?.access_token_id ?: "" )
            }
            // This runs even when the URL was empty after stripping spaces; in that case the
            // pusher connects without being rebuilt.
            AipixSDK.getPusherAipix().setNeedReconnectSocket(false)
            AipixSDK.getPusherAipix().onConnect()
        }, {})
        d.addTo(compositeDisposable)
    }

    override fun deleteMark(mark: VideocontrolEvent, context: Context) {
        // The !! below rely on this check; without a view, camera or id, nothing is sent.
        if (view == null || mark.camera == null || mark.id == null) return
        view?.showOrHideProgressBar(true)
        val d = apiManager.deleteMark(mark.camera!!.id, mark.id!!).subsIoObsMain().subscribe({
            view?.showOrHideProgressBar(false)
            view?.showToast(getStringForLayoutByKey("mark_deleted"))
            view?.updateFromDeleteMark(mark)
        }, { view?.showOrHideProgressBar(false)
            view?.showToast(getStringForLayoutByKey("mark_deleted_fail"))
        })
        d.addTo(compositeDisposable)
    }

    override fun saveMarkPreviewFromPush(id: String, from: String, context: Context) {
        // Nothing is downloaded when a preview file for this id and from value already exists, so
        // repeated pushes write the file at most once.
        if (UtilsSaveScreenshot.checkFileExist(UtilsSaveScreenshot.getTempDirMarkWithFileName(context, id, from))) return
        val d = apiManager.getCamerasPreview(id, from).subsIoObsMain().subscribe({
            // Runs without a view, and an empty handler ignores download errors.
            UtilsSaveScreenshot.saveMarkPreview(context, id, from, it.preview)
        }, {})
        d.addTo(compositeDisposable)
    }

    override fun getPreviewForWidget(id: String) {
        // Errors are ignored, so the widget gets no preview when the request fails.
        val d = apiManager.getCamerasPreview(id).subsIoObsMain().subscribe({
            view?.loadPreviewForWidget(it.preview)
        }, {
            it.message
        })
        d.addTo(compositeDisposable)
    }

    override fun cancelCall(id: String) {
        // Both the result and any error are ignored; the request is only sent while a view is
        // attached.
        if (view != null) {
            val d = apiManager.cancelCall(id).subsIoObsMain().subscribe({}, {})
            d.addTo(compositeDisposable)
        }
    }

    override fun sendDeviceToken(token: String) {
        // Also needs an attached view; the outcome is only logged and never reaches the view.
        if (view != null) {
            val d = apiManager.sendDeviceToken(token).subsIoObsMain().subscribe({
                logcat { "sendDeviceToken ok" }
            }, {
                logcat { "sendDeviceToken error" }
            })
            d.addTo(compositeDisposable)
        }
    }
}
