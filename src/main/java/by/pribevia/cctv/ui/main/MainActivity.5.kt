package by.pribevia.cctv.ui.main

import android.annotation.SuppressLint
import android.view.View
import androidx.fragment.app.Fragment
import by.pribevia.cctv.R
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.timeline.TimelineView
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import com.sysanex.aipixmobilesdk.models.IntercomPushEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.socket.custom.DataUrlArchiveEvent
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.IntercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEventMark
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent
import io.reactivex.schedulers.Schedulers
import logcat.LogPriority
import logcat.logcat

open class MainActivity : BaseActivity(), View.OnClickListener,
    MainContract.View, ShowCameraControllerCallback {

    var camera: VideocontrolCamera? = null

    /**
     * Runs only on a live activity. Resets the shown-events filter to the single "show all" entry,
     * then rebuilds the bottom view and marks adapter. p must be a PlayerFragment or the cast
     * throws.
     */
    private fun resetPlayerDisplayAll(
        activity: MainActivity,
        p: Fragment
    ) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            prefs.streamShowedEvents = listOf(
                prefs.EVENTS_SHOW_ALL to LocalData.getStringForLayoutByKey("display_all")
            )
            (p as PlayerFragment).initBottomViewMore()
            p.initEventsMarksAdapter()
        }
    }

    /**
     * Skips the back action once the activity is finishing or destroyed.
     */
    private fun backIfAlive(activity: MainActivity) {
        if (!activity.isDestroyed && !activity.isFinishing)
            activity.onBackPressed()
    }

    private var eventsFragment: EventsFragment? = null

    private var pushCreateDeleteCounter = 0
    /**
     * When true, the custom events lists are stale and must be reloaded instead of reused.
     */
    private var needLoadEventCustomAfterChangeSort = false
    private var lastDeletedMarkId: Int? = null
    private var lastUpdatedMarkId: Int? = null
    private var hasPermissionsEvents = false

    // Handle mark update, created, or deleted push notifications.
    private fun handleMarkUpdate(activity: MainActivity, mark: UpdateEventMark) {
        var fromFragment =
            fragmentManager.findFragmentById(containerID)
        // A push without a mark carries no id to patch: the events screen, if shown, reloads now,
        // otherwise the lists are flagged stale and the cached events fragment is dropped.
        if (mark.mark == null) {
            if (fromFragment is EventsFragment) {
                fromFragment.fragmentCustom?.onRefresh()
            } else {
                canGetSavedCameraEventsCustom = false
                needLoadEventCustomAfterChangeSort = true
                eventsFragment = null
            }
            return
        }
        // A push for the last updated or deleted mark is consumed once and ignored.
        if (mark.mark != null && lastUpdatedMarkId != null &&
            mark.mark!!.id == lastUpdatedMarkId) {
            lastUpdatedMarkId = null
            return
        }
        if (mark.mark != null && lastDeletedMarkId != null && mark.mark!!.id == lastDeletedMarkId) {
            lastDeletedMarkId = null
            return
        }
        // Timeline marks are reloaded only when the mark's start lies strictly between the left
        // and right visible edges, and the player has marks to show and events permission.
        mark.mark?.fromLocal?.let {
            val c = it.setCalendarByDateServer()
            val radiObject = findViewById<TimelineView>(R.id.timeLine)?.getLeftTimelineCalendar()
            val rightTimelineCalendar = findViewById<TimelineView>(R.id.timeLine)?.getRightTimelineCalendar()

            if (fromFragment is PlayerFragment) {
                fromFragment.let { fromFragment ->
                    if (fromFragment.hasMarksToShow
                        && hasPermissionsEvents
                        && radiObject != null && rightTimelineCalendar != null
                        && c.after(radiObject) && rightTimelineCalendar.after(c)
                    ) {
                        fromFragment.getMarks()
                    }
                }
            }
        }
        // The first camera with a matching id is attached to the mark; if none matches, the mark
        // keeps whatever camera it arrived with.
        camerasListAll.value?.let { cameras ->
            for (camera in cameras) {
                if (camera.id == (mark.mark?.camera_id ?: "")) {
                    mark.mark?.camera = camera
                    break
                }
            }
        }
        if (mark.type.equals("mark_updated", true)) {

            mark.mark?.camera?.id
                ?.let { cameraId ->
                    mark.mark?.from
                        ?.let {
                            presenter.saveMarkPreviewFromPush(
                                cameraId.toString(), it,
                                this
                            )
                        }
                }
            // Under created_at or camera_name the edited mark is replaced in place in both lists
            // and the method returns. Under from or title nothing is patched; the code below flags
            // the lists for reload instead. Any other sort value ignores the update.
            when (prefs.chosenSortMarks) {
                "created_at", "camera_name" -> {
                    // indexChange follows the loop position; if no id matches, the list is left
                    // unchanged.
                    var indexChange = 0
                    var isCameraTheSame = false
                    for (event in listAllEventsCustom) {
                        if (event.id == mark.mark?.id) {
                            mark.mark?.let {
                                listAllEventsCustom[indexChange] = it
                            }
                            break
                        } else {
                            indexChange++
                        }
                    }
                    if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                        isCameraTheSame = true
                    }
                    if (isCameraTheSame) {
                        indexChange = 0
                        for (event in listCameraEventsCustom) {
                            if (event.id == mark.mark?.id) {
                                mark.mark?.let {
                                    listCameraEventsCustom[indexChange] = it
                                }
                                break
                            } else {
                                indexChange++
                            }
                        }
                    }
                    if (fromFragment is EventsFragment) {
                        fromFragment.fragmentCustom?.onRefresh()
                    }
                    return
                }
                "from", "title" -> {
                }
                else -> {
                    return
                }
            }


            if (fromFragment is EventsFragment) {
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    canGetSavedCameraEventsCustom = false
                }
            } else {
                var isCameraTheSame = false
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    isCameraTheSame = true
                }
                if (isCameraTheSame) {
                    canGetSavedCameraEventsCustom = false
                }
                needLoadEventCustomAfterChangeSort = true
            }
        } else if (mark.type.equals("mark_created", true)) {
            if (fromFragment is EventsFragment) {
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    canGetSavedCameraEventsCustom = false
                }
                if (mark.mark != null && isCreateMarkFromPushGetsIntoAllMarksList(mark.mark!!)
                ) {
                    val startIndex = getInsertedIndexForCreateEventCustomPush(
                        mark.mark!!,
                        listAllEventsCustom
                    )
                    // An index past the last loaded entry is accepted only while nextLoadPageMarks
                    // equals currentLoadPageMarks; otherwise the mark is not inserted.
                    if (startIndex <= listAllEventsCustom.lastIndex || nextLoadPageMarks == currentLoadPageMarks) {
                        mark.mark?.camera?.id?.let { cameraId ->
                            mark.mark?.from?.let {
                                presenter.saveMarkPreviewFromPush(
                                    cameraId.toString(), it,
                                    this
                                )
                            }
                        }
                        // Counts net insertions and removals made by pushes in
                        // listAllEventsCustom.
                        pushCreateDeleteCounter++
                        listAllEventsCustom.add(startIndex, mark.mark!!)
                    }
                }
            } else {
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    canGetSavedCameraEventsCustom = false
                }
                if (mark.mark != null && isCreateMarkFromPushGetsIntoAllMarksList(mark.mark!!)
                ) {
                    // An empty list takes the mark directly, with no index lookup and no reload
                    // flag.
                    if (listAllEventsCustom.isEmpty()) {
                        listAllEventsCustom.add(mark.mark!!)
                    } else {
                        val startIndex = getInsertedIndexForCreateEventCustomPush(
                            mark.mark!!,
                            listAllEventsCustom
                        )
                        if (startIndex <= listAllEventsCustom.lastIndex || nextLoadPageMarks == currentLoadPageMarks) {
                            needLoadEventCustomAfterChangeSort = true
                        }
                    }
                }
                eventsFragment = null
            }
        } else if (mark.type.equals("mark_deleted", true)) {
            if (fromFragment is EventsFragment) {
                // Finding the mark in the camera list only flags the saved camera's events as
                // stale; nothing is removed from that list here.
                listCameraEventsCustom.forEach { event ->
                    if (event.id == mark.mark?.id) {
                        if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                            canGetSavedCameraEventsCustom = false
                        }
                        return@forEach
                    }
                }
                // Only the first entry with a matching id is removed, and the counter drops by one
                // for it.
                var indexDelete = 0
                for (event in listAllEventsCustom) {
                    if (event.id == mark.mark?.id) {
                        pushCreateDeleteCounter--
                        listAllEventsCustom.removeAt(indexDelete)
                        return
                    } else {
                        indexDelete++
                    }
                }
                return
            } else {
                // Off the events screen no entry is removed; a match only flags the lists for
                // reload and drops the cached fragment.
                listAllEventsCustom.forEach { event ->
                    if (event.id == mark.mark?.id) {
                        needLoadEventCustomAfterChangeSort = true
                        eventsFragment = null
                        return@forEach
                    }
                }
                if (mark.mark?.camera_id?.equals(savedEventsCustomCameraId) == true) {
                    listCameraEventsCustom.forEach { event ->
                        if (event.id == mark.mark?.id) {
                            canGetSavedCameraEventsCustom = false
                            eventsFragment = null
                            return@forEach
                        }
                    }
                }
                return
            }
        }
    }

    // Log and pass download link to PlayerFragment.
    private fun logAndPassDownloadLink(activity: MainActivity, event: DataUrlArchiveEvent) {
        logcat(LogPriority.DEBUG) { "onMessageEvent $event" }
        // Only a PlayerFragment in the container receives the link; on any other screen the URL is
        // dropped.
        fragmentManager.findFragmentById(containerID)
            ?.let { f ->
                when (f) {
                    is PlayerFragment -> {
                        f.passLinkToDownload(event.url)
                    }
                }
            }
    }

    private var hasIntercomPushes = false

    // Handle intercom cancel push notifications.
    @SuppressLint("CheckResult")
    private fun handleIntercomCancel(activity: MainActivity, it: IntercomEvent?) {
        logcat(LogPriority.DEBUG) {
            "onMessageEventPusherAipix MainActivity it.type = ${it?.type}"
        }
        logcat(LogPriority.DEBUG) {
            "onMessageEventPusherAipix it.data?.id = ${it?.data?.id}"
        }
        logcat(LogPriority.DEBUG) {
            "onMessageEventPusherAipix it!!.data.call_id = ${it!!.data.call_id}"
        }
        // Both cancel types clear the call flags in prefs and close the call notification.
        if (it != null && (it.type == "INTERCOM_CANCEL_OURSELF" || it.type == "intercom_cancel")) {
            presenter.cancelCall(it.data.call_id)
            prefs.hasCall = false
            prefs.callAccepted = false
            MessagingService().mainServices?.closeNotification(activity)
            intercomEvent.unsubscribeOn(Schedulers.io())
        }
    }

    private var listAllEventsCustom: ArrayList<VideocontrolEvent> = ArrayList()
    private var listCameraEventsCustom: ArrayList<VideocontrolEvent> = ArrayList()
    private var canGetSavedCameraEventsCustom = false
    private var savedEventsCustomCameraId = 0

    // Handle intercom error.
    @SuppressLint("CheckResult")
    private fun handleIntercomError(activity: MainActivity, it: Throwable) {
        intercomEvent.unsubscribeOn(Schedulers.io())
        it.printStackTrace()
        logcat(LogPriority.DEBUG) { "onMessageEventPusherAipix error = $it" }
    }

    // Handle intercom push notifications.
    private fun handleIntercomPush(activity: MainActivity, it: IntercomPushEvent) {
        // AddIntercomFragment receives every intercom push unchanged.
        when (val f = fragmentManager.findFragmentById(containerID)) {
            is AddIntercomFragment -> {
                f.addIntercomPush(it)
            }
            else -> {
                // A confirmed key on the intercom list is forwarded as an "intercom.add" socket
                // event; on any other screen only hasIntercomPushes is set.
                if ("intercom.key_confirmed".equals(it.push.type, true)) {
                    when (f) {
                        is IntercomsFragment -> {
                            f.intercomSocketPush(
                                IntercomSocketEvent(
                                    it.push.intercom,
                                    null,
                                    it.push.id,
                                    "intercom.add"
                                )
                            )
                        }
                        else -> {
                            hasIntercomPushes = true
                        }
                    }
                }
            }
        }
    }
}
