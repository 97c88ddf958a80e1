/*
 * Connects the video player screen to NetworkManager for live streams, archive playback, PTZ
 * camera moves and marks. Each request first checks that a view is attached, shows progress, runs
 * the call through subsIoObsMain and adds the subscription to compositeDisposable. The result or
 * error then goes back to the view. Archive loading and camera loading share
 * isArchiveDateOutOfRange: a 422 from getArchive sets it and calls getCamera, and getCamera's
 * success clears it and calls getArchive again from the camera's start. Most error paths give
 * didReceiveError a retry lambda that calls the same method again with the original arguments.
 */
package by.pribevia.cctv.ui.player

import android.content.Context
import android.os.SystemClock
import by.pribevia.cctv.data.PTZ_Down
import by.pribevia.cctv.data.PTZ_Left
import by.pribevia.cctv.data.PTZ_Right
import by.pribevia.cctv.data.PTZ_Up
import by.pribevia.cctv.data.PTZ_Zoom_in
import by.pribevia.cctv.data.PTZ_Zoom_out
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.setCalendarByDateClientToUTC
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCalendarClientFromUTC
import by.pribevia.cctv.ui.utils.setCalendarServer
import by.pribevia.cctv.ui.utils.setCalendarServerToUTC
import by.pribevia.cctv.ui.utils.subsIoObsMain
import com.sysanex.aipixmobilesdk.models.MarkCreateData
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import javax.inject.Inject
import logcat.logcat
import retrofit2.HttpException

class PlayerPresenter @Inject constructor() : PlayerContract.Presenter {
    /**
     * Holds every subscription this presenter starts, so destroy can cancel any that are still
     * pending.
     */
    override var compositeDisposable: CompositeDisposable = CompositeDisposable()

    val TAG = "PlayerPresenter"
    /**
     * A one-shot signal from getArchive's 422 handler to getCamera's success handler; it is true
     * only between those two callbacks.
     */
    private var isArchiveDateOutOfRange = false
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last request accepted by
     * isTimeRequestValidated; it starts at 0.
     */
    private var lastTimeClicked = 0L

    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * Callbacks read this field when they complete rather than capturing it, so results that
     * arrive after detachView are dropped by the null-safe calls.
     */
    var view: PlayerContract.View? = null

    override fun attachView(view: PlayerContract.View) {
        this.view = view
    }

    override fun detachView(view: PlayerContract.View) {
        // Clears the view whatever instance is passed in; the argument is not compared.
        this.view = null
    }

    override fun destroy() {
        // clear disposes all current subscriptions but leaves the container usable, so requests
        // started after destroy are still collected.
        compositeDisposable.clear()
    }

    override fun getStreams(id: String, type: String, context: Context) {
        view?.let {
            it.showOrHideProgressBar(true)
            subsIoObsMain(apiManager.getStreams(id, type))
                .subscribe({ res ->
                    view?.passUrl(res.url)
                }, { error ->
                    view?.stopTimeAndVideo(true)
                    // A 404 means there is no stream, so the empty screen is shown with no retry;
                    // other errors get a retry that asks the view to reload.
                    if (error is HttpException && error.code() == 404) {
                        view?.showEmptyScreen(true)
                    } else {
                        view?.didReceiveError(error, context) {
                            view?.loadAfterError()
                        }
                    }
                })
                .addTo(compositeDisposable)
        }
    }

    override fun getArchive(
        camera: VideocontrolCamera,
        context: Context?,
        calendar: Calendar,
        lastAvailableRange: Calendar?
    ) {
        // Without a local start time the archive cannot be placed, so the view is told to handle
        // the error at once.
        if (camera.startAtLocal.isEmpty()) {
            view?.handleErrorArchive()
            return
        }

        view?.let { view ->
            val startAt = camera.start_at
            var startTime = 0L
            // When start_at is missing, startTime stays 0, so the first clamp branch below can
            // only match a cursor at or before the epoch.
            if (!startAt.isNullOrEmpty()) {
                startTime = setCalendarByDateServer(startAt).timeInMillis
            }

            var dateForClient = setCalendarServer(calendar)
            var dateForServer = setCalendarServerToUTC(calendar)
            val cursorTimeToValidate = calendar.timeInMillis
            val currentTime = Calendar.getInstance().timeInMillis

            logcat { "***** lastAvailableRange  ${
                Calendar.getInstance().apply { timeInMillis = currentTime }.time
            }" }
            logcat { "***** cursorTime          ${
                Calendar.getInstance().apply { timeInMillis = cursorTimeToValidate }.time
            }" }
            logcat { "***** startTime           ${
                Calendar.getInstance().apply { timeInMillis = startTime }.time
            }" }
            // Clamps the requested time into the archive. For example, with the start at 10:00, a
            // cursor at 09:30 uses the camera's own start strings, a cursor later than now uses
            // the current time, and 12:00 keeps the dates from the given calendar.
            if (cursorTimeToValidate <= startTime) {
                dateForClient = camera.startAtLocal
                dateForServer = camera.start_at ?: ""
            } else if (cursorTimeToValidate >= currentTime) {
                val calendarForLoad = Calendar.getInstance().apply { timeInMillis = currentTime }
                dateForClient = setCalendarClientFromUTC(calendarForLoad)
                dateForServer = setCalendarServerToUTC(calendarForLoad)

                logcat { "***** was 1}" }
            } else {
                logcat { "***** was 2}" }
            }

            val id = camera.id.toString()
            // An id of "0" is treated as no camera, and no request is made.
            if (id != "0") {
                logcat { "***** dateForClient       $dateForClient" }
                logcat { "***** dateForServer       $dateForServer" }

                view.let {
                    it.showOrHideProgressBar(true)
                }
                // Callbacks use this.view because the lambda parameter named view shadows the
                // field; on success the primary url is used, or fallback_url if it is null.
                subsIoObsMain(apiManager.getArchive(id, dateForServer))
                    .subscribe({ res ->
                        this.view?.loadArchive(res.url ?: res.fallback_url, dateForClient)
                    }, { error ->
                        if (error is SocketTimeoutException
                            || error is ConnectException
                            || error is UnknownHostException
                        ) {
                            // Connectivity failures stop playback and disable the timeline before
                            // offering a reload.
                            this.view?.stopTimeAndVideo(false)
                            this.view?.canHandleTimeline(false)
                            this.view?.didReceiveError(error, context!!) {
                                this.view?.loadAfterError()
                            }
                        } else if (error is HttpException && error.code() == 422) {
                            // Date is outside the archive: reload the camera and retry from its start
                            isArchiveDateOutOfRange = true
                            // Reloads the camera so its success handler can retry getArchive from
                            // the camera's start time; lastAvailableRange is passed along, but
                            // that retry reads view.lastAccessRangeView.
                            getCamera(camera.id.toString(), context!!, lastAvailableRange)
                        } else {
                            this.view?.let { view ->
                                view.showOrHideProgressBar(false)
                            }
                            // Any other error hides the progress bar and lets the view handle the
                            // archive failure.
                            this.view?.handleErrorArchive()
                        }
                    })
                    .addTo(compositeDisposable)
            } else {
                view.handleErrorArchive()
            }
        }
    }

    override fun moveCamera(id: String, label: String, context: Context) {

        // Maps the label to a PTZ direction; any other label, including an empty one, moves the
        // camera home.
        view?.let { view ->
            val type = when (label) {
                "LABEL_UP" -> PTZ_Up()
                "LABEL_DOWN" -> PTZ_Down()
                "LABEL_LEFT" -> PTZ_Left()
                "LABEL_RIGHT" -> PTZ_Right()
                "LABEL_ZOOM_IN" -> PTZ_Zoom_in()
                "LABEL_ZOOM_OUT" -> PTZ_Zoom_out()
                else -> {
                    // moveCameraHome shows its own progress bar, and the return leaves moveCamera
                    // so that no second request is sent.
                    moveCameraHome(id, context)
                    return
                }
            }
            view.showOrHideProgressBar(true)
            subsIoObsMain(apiManager.moveCamera(id, type))
                .subscribe({ res ->
                    this.view?.delayMoveCamera()
                }, { error ->
                    this.view?.didReceiveError(error, context) {
                        // The retry repeats the same label, so it sends the same PTZ command
                        // again.
                        moveCamera(id, label, context)
                    }
                })
                .addTo(compositeDisposable)
        }
    }

    override fun moveCameraHome(id: String, context: Context) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            subsIoObsMain(apiManager.moveCameraHome(id))
                .subscribe({ res ->
                    this.view?.delayMoveCamera()
                }, { error ->
                    this.view?.didReceiveError(error, context) {
                        moveCameraHome(id, context)
                    }
                })
                .addTo(compositeDisposable)
        }
    }

    override fun getCamera(id: String, context: Context, lastAvailableRange: Calendar?) {
        view?.let {
            it.showOrHideProgressBar(true)
            subsIoObsMain(apiManager.getCamera(id))
                .subscribe({ res ->
                    view?.passCameraWithRanges(res)
                    // Only true when getArchive got a 422; the flag is cleared before calling
                    // getArchive so a later 422 can set it again.
                    if (isArchiveDateOutOfRange) {
                        isArchiveDateOutOfRange = false
                        // The retry starts from the camera's local start time just received, with
                        // the range taken from the view.
                        val cal = setCalendarByDateServer(res.startAtLocal)
                        getArchive(res, context, cal, view!!.lastAccessRangeView)
                    }
                }, { error ->
                    if (error is HttpException && error.code() == 404) {
                        // A missing camera shows the empty screen instead of a retry.
                        view?.showEmptyScreen(true)
                    } else {
                        view?.didReceiveError(error, context) {
                            getCamera(id, context, lastAvailableRange)
                        }
                    }
                })
                .addTo(compositeDisposable)
        }
    }

    override fun getMarks(id: String, from: String, to: String, context: Context) {
        // The upper bound of the marks query is the earlier of to and the view's last access
        // range. For example, if to is 18:00 and the range ends at 15:00, toServer becomes 15:00.
        val calendarCurrent = setCalendarByDateClientToUTC(setCalendarServer(view!!.lastAccessRangeView))
        val calendarDisplayTo = setCalendarByDateClientToUTC(to)

        val calendarFrom = setCalendarByDateClientToUTC(from)
        val fromServer = setCalendarServer(calendarFrom)
        val toServer = setCalendarServer(if (calendarDisplayTo.timeInMillis < calendarCurrent.timeInMillis)
            calendarDisplayTo else calendarCurrent)

        logcat { "from            = $from       to = $to" }
        logcat { "fromServer      = $fromServer toServer = $toServer" }
        logcat { "calendarCurrent = ${calendarCurrent.time} " }
        logcat {
            "is = ${calendarDisplayTo.timeInMillis < calendarCurrent.timeInMillis} "
        }

        // The request is sent only while a view is attached.
        if (view != null) {
            subsIoObsMain(apiManager.getMarks(id, fromServer, toServer))
                .subscribe({ markList ->
                    view?.loadMarks(markList)
                }, { error ->
                    view?.didReceiveError(error, context) {
                        // The retry passes the original from and to, which are converted again.
                        getMarks(id, from, to, context)
                    }
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Runs with no progress bar, and any error is shown as a generic toast with no retry.
     */
    override fun getNearestMark(idCamera: String, currentTimelineTime: String, direction: String) {
        if (view != null) {
            subsIoObsMain(apiManager.getNearestMark(idCamera, currentTimelineTime, direction))
                .subscribe({ time ->
                    view?.goToNearestMark(time.mark, direction)
                }, { error ->
                    view?.showToast(LocalData.getStringForLayoutByKey("err_common"))
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Progress is hidden on both success and failure; a failure shows a toast and is not retried.
     */
    override fun createMark(idCamera: String, createData: MarkCreateData, context: Context) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            logcat { "createMark from = ${createData.from}, to = ${createData.to}" }
            subsIoObsMain(apiManager.createMark(idCamera, createData))
                .subscribe({ res ->
                    this.view?.let { it.showOrHideProgressBar(false) }
                    this.view?.createMarkSuccess()
                }, { error ->
                    this.view?.let { it.showOrHideProgressBar(false) }
                    this.view?.showToast(getStringForLayoutByKey("mark_created_fail"))
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Works like createMark, but passes the updated mark from the server to the view.
     */
    override fun updateMark(cameraId: Int, markId: Int, createData: MarkCreateData, context: Context) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            subsIoObsMain(apiManager.updateMark(cameraId, markId, createData))
                .subscribe({ res ->
                    this.view?.let { it.showOrHideProgressBar(false) }
                    this.view?.updateMarkSuccess(res)
                }, { error ->
                    this.view?.let { it.showOrHideProgressBar(false) }
                    this.view?.showToast(getStringForLayoutByKey("mark_updated_fail"))
                })
                .addTo(compositeDisposable)
        }
    }

    override fun getCameraIdArchiveLink(idCamera: String, from: String, to: String, context: Context) {
        view?.let { view ->
            view.showOrHideProgressBar(true)
            // from and to are parsed as server-format strings and converted to UTC before the
            // request; the retry passes the original strings, so they are converted again.
            val calendarFrom = setCalendarByDateServer(from)
            val calendarTo = setCalendarByDateServer(to)
            val fromServer = setCalendarServerToUTC(calendarFrom)
            val toServer = setCalendarServerToUTC(calendarTo)
            subsIoObsMain(apiManager.getCameraIdArchiveLink(idCamera, fromServer, toServer))
                .subscribe({ res ->
                        this.view?.let {
                            it.showOrHideProgressBar(false)
                        }

                    // The call can succeed at the HTTP level but still report failure through
                    // isSuccess, which selects the toast.
                    if (res.isSuccess) {
                            this.view?.showToast(getStringForLayoutByKey("SHELL_ARCHIVE_PROCESS"))
                    } else {
                        this.view?.showToast(getStringForLayoutByKey("err_common"))
                    }
                }, { error ->
                    this.view?.let {
                        it.showOrHideProgressBar(false)
                        it.didReceiveError(error, context) {
                            getCameraIdArchiveLink(idCamera, from, to, context)
                        }
                    }
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Debounces requests: it returns false when less than 1000 ms have passed since the last
     * accepted call. Rejected calls do not move the timestamp, so with an accepted call at 5000, a
     * call at 5600 fails and one at 6000 passes.
     */
    fun isTimeRequestValidated(): Boolean {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 1000) {
            logcat { "***** isTimeRequestValidated  not validate}" }
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        return true
    }
}
