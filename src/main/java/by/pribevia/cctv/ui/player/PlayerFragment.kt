/*
 * Shows the video of one camera in a list and moves to a neighbouring camera on swipes.
 * onViewCreated reads the list and position, builds the ExoPlayer and opens the camera. The
 * presenter answers through passUrl for live video and loadArchive for archive video, and both
 * start a one-second ticker that moves currentDateCursor (null while live) and the timeline. Marks
 * are loaded in a 24-hour window around that cursor. The date and time pickers edit whichever of
 * four calendars pickerTarget points at, and onDestroyView releases the player and detaches the
 * presenter.
 */
package by.pribevia.cctv.ui.player

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.PlayerData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.player.adapters.QualityAdapter
import by.pribevia.cctv.ui.player.adapters.SpeedAdapter
import by.pribevia.cctv.ui.player.timeline.CUT_LAST_RANGE_ARCHIVE
import by.pribevia.cctv.ui.player.timeline.LiveTimeCallback
import by.pribevia.cctv.ui.player.timeline.TimelineView
import by.pribevia.cctv.ui.player.zoom.PlayCameraCallback
import by.pribevia.cctv.ui.player.zoom.ShowNextPageCallback
import by.pribevia.cctv.ui.player.zoom.ZoomableTextureView
import by.pribevia.cctv.ui.utils.DIRECTION_NEXT
import by.pribevia.cctv.ui.utils.DIRECTION_PREVIOUS
import by.pribevia.cctv.ui.utils.HIGH
import by.pribevia.cctv.ui.utils.LOW
import by.pribevia.cctv.ui.utils.USER_STATUS_BLOCKED
import by.pribevia.cctv.ui.utils.cutUnreachableArchiveRanges
import by.pribevia.cctv.ui.utils.file_manager.Permissions
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.utils.getSpeedText
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCalendarByDateServerFromUTC
import by.pribevia.cctv.ui.utils.setCalendarServer
import by.pribevia.cctv.ui.utils.setCalendarServerToUTC
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.sysanex.aipixmobilesdk.models.MarkCreateData
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import java.io.File
import java.time.LocalDateTime
import java.util.Calendar
import javax.inject.Inject

/**
 * The player: live and archive video of one camera of a list (swipes go to the neighbours), the
 * timeline with the marks, quality and speed, PTZ, screenshot, mark creation and editing, and the
 * download of an archive clip.
 */
class PlayerFragment : BaseFragment(), PlayerContract.View, LiveTimeCallback, ShowNextPageCallback,
    PlayCameraCallback {

    @Inject
    lateinit var presenter: PlayerContract.Presenter

    var exoPlayer: ExoPlayer? = null
    private var cameras: ArrayList<VideocontrolCamera> = arrayListOf()
    private var position = 0
    private var camera: VideocontrolCamera? = null
    /**
     * 0 stands for no camera yet; the presenter receives the id as a string.
     */
    val cameraId: Int
        get() = camera?.id ?: 0

    /**
     * The time being played in the archive; null while live.
     */
    var currentDateCursor: Calendar? = null
    /**
     * Set to now minus CUT_LAST_RANGE_ARCHIVE before archive and marks requests, and passed to
     * presenter.getCamera.
     */
    override var lastAccessRangeView: Calendar? = null
    var dateFromDatePicker: Calendar = Calendar.getInstance()
    /**
     * Marks need both the user's display choice and the "marks-index" permission.
     */
    val hasMarksToShow: Boolean
        get() = prefs.hasEventsToShow() && can("marks-index")

    /**
     * quality picks the live stream; speed applies only to the archive, since going live resets it
     * to 1.
     */
    private var quality = HIGH
    private var speed = 1f
    private var marks: List<VideocontrolEvent> = emptyList()
    private var editedMark: VideocontrolEvent? = null
    private var changedMark: VideocontrolEvent? = null
    private val markFrom: Calendar = Calendar.getInstance()
    private val markTo: Calendar = Calendar.getInstance()
    private val downloadFrom: Calendar = Calendar.getInstance()
    private val downloadTo: Calendar = Calendar.getInstance()
    /**
     * Points at one of markFrom, markTo, downloadFrom or downloadTo, so the pickers change that
     * calendar in place; pickerText is the label to refresh afterwards.
     */
    private var pickerTarget: Calendar = markFrom
    private var pickerText: TextView? = null
    /**
     * isAnimation is true for 200 ms after the bars are toggled. needScreenshot marks a screenshot
     * waiting for the storage permission. restartTicker marks a ticker to resume in onStart.
     */
    private var isAnimation = false
    private var needScreenshot = false
    private var restartTicker = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs once a second on the main thread. While live it shows the current time; in the archive
     * it moves the cursor only while the player is playing, by 1000 × speed ms. For example at
     * speed 2 the cursor gains 2000 ms per tick.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val cursor = currentDateCursor
            if (cursor == null) {
                timeLine.setTime(Calendar.getInstance())
            } else {
                if (exoPlayer?.isPlaying == true) cursor.add(Calendar.MILLISECOND, (1000 * speed).toInt())
                timeLine.setTime(cursor)
            }
            text(R.id.tv_date_player).text = setCalendarServer(cursor)
            // It re-posts itself; startTicker removes any queued run before posting, so only one
            // chain runs at a time.
            handler.postDelayed(this, 1000)
        }
    }

    private lateinit var behaviorMore: BottomSheetBehavior<View>
    private lateinit var behaviorSpeeds: BottomSheetBehavior<View>
    private lateinit var behaviorQuality: BottomSheetBehavior<View>
    private lateinit var behaviorMarks: BottomSheetBehavior<View>
    private lateinit var behaviorDownload: BottomSheetBehavior<View>
    private lateinit var behaviorDatePicker: BottomSheetBehavior<View>
    private lateinit var behaviorTimePicker: BottomSheetBehavior<View>

    /**
     * Looked up on each access, so it may only be read while the view exists; requireView throws
     * otherwise.
     */
    private val timeLine: TimelineView
        get() = requireView().findViewById(R.id.timeLine)

    private fun text(id: Int): TextView = requireView().findViewById(id)

    /**
     * A null permission list counts as not allowed.
     */
    private fun can(permission: String) = baseActivity.permissionsList.value?.contains(permission) == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before attachView, since presenter is lateinit.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        // The arguments must hold the PlayerData put there by newInstance; otherwise the cast
        // throws.
        val data = requireArguments().getSerializable(PLAYER_DATA) as PlayerData
        cameras = data.list
        position = data.position
        // Hides the bottom navigation and the search bar while the player is shown.
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        mainActivity.findViewById<View>(R.id.id_view_search)?.isGone(true)

        exoPlayer = ExoPlayer.Builder(requireContext()).build().apply {
            // Volume 0 mutes the player when audio is turned off in prefs.
            volume = if (prefs.enableAudio) 1f else 0f
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // The progress bar is visible exactly while the player is buffering.
                    showOrHideProgressBar(playbackState == Player.STATE_BUFFERING)
                    if (playbackState == Player.STATE_READY) showEmptyScreen(false)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    text(R.id.tv_play_pause).text = if (isPlaying) "❚❚" else "▶"
                }

                override fun onPlayerError(error: PlaybackException) {
                    showOrHideProgressBar(false)
                    // On an error the stub is shown but the timeline stays, so another time can
                    // still be picked.
                    showEmptyScreen(true, isShowTimeline = true)
                }
            })
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.fr_player_page, PlayerPageFragment().newInstance(position))
            .commitNow()
        timeLine.playCameraCallback = this
        timeLine.liveTimeCallback = this

        // initViews assigns the lateinit sheet behaviours that later calls read, so it must run
        // before the others.
        initViews(view)
        initBottomViewMore()
        initEventsMarksAdapter()
        // A mark passed in opens the archive at that mark; otherwise the live stream is requested.
        openCamera(data.mark)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The page's view is created after onViewCreated, together with the other child views.
        requireView().findViewById<ZoomableTextureView>(R.id.simpleExoPlayerView).let {
            // The page's texture view also reports swipes back through onSwipeLeft and
            // onSwipeRight.
            exoPlayer?.setVideoTextureView(it)
            it.showNextPageCallback = this
        }
    }

    private fun initViews(view: View) {
        // Every sheet starts hidden.
        fun sheet(id: Int) = BottomSheetBehavior.from(view.findViewById<View>(id)).apply { state = BottomSheetBehavior.STATE_HIDDEN }
        behaviorMore = sheet(R.id.view_bottom_more_player)
        behaviorSpeeds = sheet(R.id.view_bottom_speeds_player)
        behaviorQuality = sheet(R.id.view_bottom_quality_player)
        behaviorMarks = sheet(R.id.view_bottom_marks_player)
        behaviorDownload = sheet(R.id.view_bottom_download_player)
        behaviorDatePicker = sheet(R.id.view_bottom_date_player)
        behaviorTimePicker = sheet(R.id.view_bottom_time_player)

        text(R.id.tv_back_player).setSafeOnClickListener { mainActivity.onBackPressed() }
        text(R.id.tv_live_player).setSafeOnClickListener { getStream() }
        text(R.id.tv_screenshot_player).setSafeOnClickListener { takeScreenshot() }
        // Only playWhenReady is toggled; the label follows through onIsPlayingChanged.
        text(R.id.tv_play_pause).setSafeOnClickListener { exoPlayer?.let { it.playWhenReady = !it.playWhenReady } }
        text(R.id.tv_prev_mark).setSafeOnClickListener { nearestMark(DIRECTION_PREVIOUS) }
        text(R.id.tv_next_mark).setSafeOnClickListener { nearestMark(DIRECTION_NEXT) }
        text(R.id.tv_more_player).setSafeOnClickListener { setStateBehaviorMore(BottomSheetBehavior.STATE_EXPANDED) }
        text(R.id.tv_more_quality).setSafeOnClickListener { openSheet(behaviorQuality) }
        requireView().findViewById<View>(R.id.iv_quality_player).setSafeOnClickListener { openSheet(behaviorQuality) }
        // The speed sheet opens only in the archive.
        text(R.id.tv_speed_player).setSafeOnClickListener { if (!live) openSheet(behaviorSpeeds) }
        text(R.id.tv_more_speed).setSafeOnClickListener { openSheet(behaviorSpeeds) }
        text(R.id.tv_more_marks).setSafeOnClickListener { openSheet(behaviorMarks) }
        text(R.id.tv_more_create_mark).setSafeOnClickListener {
            setStateBehaviorMore(BottomSheetBehavior.STATE_HIDDEN)
            showCreateMarkView(null)
        }
        text(R.id.tv_more_download).setSafeOnClickListener {
            // The default clip ends at the cursor or, while live, at the latest reachable archive
            // time, and starts FIVE_MIN earlier.
            downloadTo.timeInMillis = (currentDateCursor ?: lastAvailable()).timeInMillis
            downloadFrom.timeInMillis = downloadTo.timeInMillis - FIVE_MIN
            showRange(R.id.tv_download_from, downloadFrom, R.id.tv_download_to, downloadTo)
            openSheet(behaviorDownload)
        }
        text(R.id.tv_download_save).setSafeOnClickListener {
            setStateBehaviorDownloadArchive(BottomSheetBehavior.STATE_HIDDEN)
            // The range goes to the presenter as server-formatted strings, together with the
            // camera id.
            presenter.getCameraIdArchiveLink(cameraId.toString(), setCalendarServer(downloadFrom), setCalendarServer(downloadTo), requireContext())
        }
        text(R.id.tv_mark_cancel).setSafeOnClickListener { closeCreateMarkView() }
        text(R.id.tv_mark_save).setSafeOnClickListener { saveMark() }
        // Each range label opens the date picker bound to its own calendar.
        listOf(
            R.id.tv_mark_from to markFrom, R.id.tv_mark_to to markTo,
            R.id.tv_download_from to downloadFrom, R.id.tv_download_to to downloadTo
        ).forEach { (id, calendar) -> text(id).setSafeOnClickListener { openDatePicker(text(id), calendar) } }
        text(R.id.tv_date_ok).setSafeOnClickListener {
            val picker = view.findViewById<DatePicker>(R.id.dp_player)
            // getInstance keeps the current time of day; only the year, month and day come from
            // the picker.
            dateFromDatePicker = Calendar.getInstance().apply { set(picker.year, picker.month, picker.dayOfMonth) }
            DateFromPickerAction(pickerTarget, this)()
            setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
            // The date sheet leads straight into the time sheet, whose pickers start at the
            // target's hour, minute and second.
            listOf(R.id.time_hh to Calendar.HOUR_OF_DAY, R.id.time_mm to Calendar.MINUTE, R.id.time_ss to Calendar.SECOND)
                .forEach { (id, field) ->
                    view.findViewById<NumberPicker>(id).apply {
                        minValue = 0
                        // Hours range 0–23; minutes and seconds range 0–59.
                        maxValue = if (field == Calendar.HOUR_OF_DAY) 23 else 59
                        value = pickerTarget.get(field)
                    }
                }
            setStateBehaviorTimePicker(BottomSheetBehavior.STATE_EXPANDED)
        }
        text(R.id.tv_time_ok).setSafeOnClickListener { setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN) }

        listOf(
            R.id.tv_ptz_up to LABEL_UP, R.id.tv_ptz_down to LABEL_DOWN, R.id.tv_ptz_left to LABEL_LEFT,
            R.id.tv_ptz_right to LABEL_RIGHT, R.id.tv_ptz_zoom_in to LABEL_ZOOM_IN,
            R.id.tv_ptz_zoom_out to LABEL_ZOOM_OUT, R.id.tv_ptz_home to LABEL_RESET
        ).forEach { (id, label) ->
            text(id).setSafeOnClickListener {
                // The PTZ buttons stay disabled until delayMoveCamera turns them back on.
                needDisableButtons()
                presenter.moveCamera(cameraId.toString(), label, requireContext())
            }
        }

        view.findViewById<RecyclerView>(R.id.rv_quality_player).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_speeds_player).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SpeedAdapter(speed).apply {
                setList()
                // A new speed is applied to the player, the label and the field at once, then the
                // sheet closes.
                onClick = { newSpeed ->
                    speed = newSpeed
                    exoPlayer?.setPlaybackSpeed(newSpeed)
                    text(R.id.tv_speed_player).text = getSpeedText(newSpeed)
                    setStateBehaviorSpeeds(BottomSheetBehavior.STATE_HIDDEN)
                }
            }
        }
        setQualityAdapter()
    }

    private fun setQualityAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_quality_player).adapter =
            QualityAdapter(requireContext(), quality).apply {
                // The clicked name is compared with R.string.high, ignoring case; any other name
                // means LOW. The stream is then requested again at the new quality.
                onClick = { name ->
                    quality = if (name.equals(getString(R.string.high), true)) HIGH else LOW
                    requireView().findViewById<ImageView>(R.id.iv_quality_player)
                        .setImageResource(if (quality == HIGH) R.drawable.ic_hd else R.drawable.ic_sd)
                    setStateBehaviorQuality(BottomSheetBehavior.STATE_HIDDEN)
                    getStream()
                }
            }
    }

    private fun openSheet(behavior: BottomSheetBehavior<View>) {
        // The "more" sheet is closed first, so only the chosen sheet is open.
        setStateBehaviorMore(BottomSheetBehavior.STATE_HIDDEN)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun openCamera(mark: VideocontrolEvent?) {
        // position must be a valid index; swipePage checks this before calling.
        camera = cameras[position]
        text(R.id.tv_camera_name_player).text = camera?.typeName()
        // Clears the previous camera's marks so they are not shown while the new ones load.
        marks = emptyList()
        timeLine.marks = emptyList()
        presenter.getCamera(cameraId.toString(), requireContext(), lastAccessRangeView)
        // A blocked camera gets no stream: the locked stub and a toast are shown instead.
        if (camera?.user_status == USER_STATUS_BLOCKED) {
            stopTimeAndVideo(true)
            showEmptyScreen(true, isLocked = true)
            showToast(getStringForLayoutByKey("camera_locked"))
        } else if (mark?.from != null) {
            // The archive starts at the mark's start. The editor also opens when the mark has an
            // id and the user may update marks.
            playCameraArchive(setCalendarByDateServer(mark.fromLocal), true)
            if (mark.id != null && can("marks-update")) showCreateMarkView(mark)
        } else {
            getStream()
        }
    }

    // ---------------------------------------------------------------- streams

    fun getStream() {
        // The ticker stops before the new request, so the old cursor does not keep moving while
        // waiting.
        stopTimeLive()
        presenter.getStreams(cameraId.toString(), quality, requireContext())
    }

    fun getCamera(id: Int) {
        presenter.getCamera(id.toString(), requireContext(), lastAccessRangeView)
    }

    /**
     * The URL is played as live video, and the cursor is cleared by startHandlerAndChangeDateLive.
     */
    override fun passUrl(url: String?) {
        play(url)
        startHandlerAndChangeDateLive()
    }

    override fun wasChangedQuality(url: String) = passUrl(url)

    /**
     * moveTo is the server-formatted start time; it becomes the archive cursor.
     */
    override fun loadArchive(url: String?, moveTo: String) {
        play(url)
        startHandlerAndChangeDateArchive(setCalendarByDateServer(moveTo))
        getMarks()
    }

    private fun play(url: String?) {
        showOrHideProgressBar(false)
        exoPlayer?.apply {
            // A null URL becomes an empty one; the player then reports an error and onPlayerError
            // shows the stub.
            setMediaItem(MediaItem.fromUri(url.orEmpty()))
            prepare()
            playWhenReady = true
        }
    }

    override fun playCameraArchive(startTime: Calendar, isArchiveUrl: Boolean) {
        // A request that is not for the archive, or an archive request without the "archives-show"
        // permission, falls back to live. With no camera nothing happens.
        if (!isArchiveUrl) {
            getStream()
        } else if (!can("archives-show")) {
            showToast(getStringForLayoutByKey("err_archive_permission_deny"))
            getStream()
        } else {
            camera?.let {
                stopTimeLive()
                // The reachable-archive limit is refreshed before every archive request.
                lastAccessRangeView = lastAvailable()
                presenter.getArchive(it, context, startTime, lastAccessRangeView)
            }
        }
    }

    /**
     * The current time moved back by CUT_LAST_RANGE_ARCHIVE milliseconds.
     */
    private fun lastAvailable() = Calendar.getInstance().apply { add(Calendar.MILLISECOND, -CUT_LAST_RANGE_ARCHIVE) }

    override fun startHandlerAndChangeDateLive() {
        currentDateCursor = null
        // live is stored in the companion, so isLive() and every instance see this value.
        live = true
        speed = 1f
        exoPlayer?.setPlaybackSpeed(1f)
        text(R.id.tv_speed_player).text = getSpeedText(1f)
        startTicker()
    }

    fun startHandlerAndChangeDateArchive(calendar: Calendar) {
        // A clone lets the ticker move the cursor without changing the caller's calendar.
        currentDateCursor = calendar.clone() as Calendar
        live = false
        // The archive keeps the last chosen speed.
        exoPlayer?.setPlaybackSpeed(speed)
        startTicker()
    }

    private fun startTicker() {
        timeLine.isLive = live
        text(R.id.tv_live_player).isGone(live)
        initBottomViewMore()
        // Removing before posting keeps a single ticker chain.
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    override fun stopTimeLive() {
        handler.removeCallbacks(ticker)
    }

    override fun stopTimeAndVideo(isLive: Boolean) {
        stopTimeLive()
        exoPlayer?.stop()
    }

    override fun passCameraWithRanges(camera: VideocontrolCamera) {
        // A camera whose id differs from the current one is ignored, so a late reply for a page
        // already left is dropped.
        if (camera.id != cameraId) return
        this.camera = camera
        // The list entry is replaced too, so swiping back shows the fresher data.
        cameras[position] = camera
        text(R.id.tv_camera_name_player).text = camera.typeName()
        // An empty start string leaves the timeline's earlier archive start in place.
        if (camera.startAtLocal.isNotEmpty()) timeLine.archiveStart = setCalendarByDateServer(camera.startAtLocal).timeInMillis
        // Range seconds become millisecond pairs. For example from 1000 with duration 60 gives
        // 1,000,000 to 1,060,000.
        timeLine.archiveRanges = cutUnreachableArchiveRanges(camera.archive_ranges, camera.startAtLocal)
            .map { it.from * 1000L to (it.from + it.duration) * 1000L }
        // The PTZ row shows only when services.ptz is true; null services hide it.
        requireView().findViewById<View>(R.id.lnr_ptz).isGone(camera.services?.ptz != true)
        getMarks()
    }

    override fun handleErrorArchive() {
        showOrHideProgressBar(false)
        showToast(getStringForLayoutByKey("err_common"))
    }

    override fun loadAfterError() {
        // The timeline is enabled again and the same mode is retried: live if there is no cursor,
        // otherwise the archive at the cursor.
        canHandleTimeline(true)
        val cursor = currentDateCursor
        if (cursor == null) getStream() else playCameraArchive(cursor, true)
    }

    override fun checkArchiveAfterUpdate() {
        // If the archive permission is gone while in the archive, playback returns to live.
        if (!live && !can("archives-show")) getStream()
    }

    override fun canHandleTimeline(canHandle: Boolean) {
        timeLine.canHandle = canHandle
    }

    override fun showEmptyScreen(needShow: Boolean, isLocked: Boolean, isShowTimeline: Boolean) {
        // The view may already be gone when a presenter callback arrives.
        val view = view ?: return
        view.findViewById<View>(R.id.lnr_empty_player).isGone(!needShow)
        view.findViewById<ImageView>(R.id.iv_empty_player)
            .setImageResource(if (isLocked) R.drawable.bg_linear_camera_locked_big else R.drawable.icon_empty_screen)
        text(R.id.tv_empty_player).text =
            getStringForLayoutByKey(if (isLocked) "camera_locked" else "stub_camera")
        // The bottom bar is hidden only when the stub is shown without the timeline.
        view.findViewById<View>(R.id.bottom_bar_player).isGone(needShow && !isShowTimeline)
    }

    // ---------------------------------------------------------------- PTZ

    override fun needDisableButtons(isNeed: Boolean) {
        // The seven PTZ buttons are switched together.
        listOf(R.id.tv_ptz_up, R.id.tv_ptz_down, R.id.tv_ptz_left, R.id.tv_ptz_right, R.id.tv_ptz_zoom_in,
            R.id.tv_ptz_zoom_out, R.id.tv_ptz_home).forEach { text(it).enableOrDisableMovingButtons(!isNeed) }
    }

    override fun delayMoveCamera() {
        // Runs after TOAST_DURATION_MARKS. The view check skips the work if the view is gone, and
        // onDestroyView also clears the handler's queue.
        handler.postDelayed({
            if (view != null) {
                showOrHideProgressBar(false)
                needDisableButtons(false)
            }
        }, TOAST_DURATION_MARKS)
    }

    // ---------------------------------------------------------------- marks

    fun getMarks() {
        // Without permission, without the display choice or without a camera, the timeline shows
        // no marks and nothing is requested.
        if (!hasMarksToShow || camera == null) {
            timeLine.marks = emptyList()
            return
        }
        lastAccessRangeView = lastAvailable()
        val cursor = currentDateCursor ?: Calendar.getInstance()
        // The window is 12 hours on each side of the cursor. For example a cursor at 15:00 asks
        // for 03:00 to 03:00 the next day.
        val from = (cursor.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, -12) }
        val to = (cursor.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 12) }
        presenter.getMarks(cameraId.toString(), setCalendarServer(from), setCalendarServer(to), requireContext())
    }

    /**
     * Reloads the marks of the time tape after marks changed on the server (ui.archive.ArchiveFragment).
     * They are loaded around the time played, which is anchor while live.
     */
    fun getArchiveSliderData(anchor: LocalDateTime) = getMarks()

    override fun loadMarks(list: List<VideocontrolEvent>) {
        marks = list
        // Marks without a start are skipped, and a mark without an end becomes a zero-length mark
        // at its start. The start is read from the local string, the end from UTC.
        timeLine.marks = list.filter { it.from != null }.map {
            val from = setCalendarByDateServer(it.fromLocal).timeInMillis
            from to (it.to?.let { to -> setCalendarByDateServerFromUTC(to).timeInMillis } ?: from)
        }
    }

    private fun nearestMark(direction: String) {
        val cursor = (currentDateCursor ?: Calendar.getInstance()).clone() as Calendar
        // Going back from a mark that has just started goes to the one before it.
        if (direction == DIRECTION_PREVIOUS) cursor.add(Calendar.MILLISECOND, -GO_TO_PREVIOUS_MARK_DELAY.toInt())
        // The cursor goes to the presenter in UTC. goToNearestMark then plays from the found
        // mark's start, whatever the direction.
        presenter.getNearestMark(cameraId.toString(), setCalendarServerToUTC(cursor), direction)
    }

    override fun goToNearestMark(mark: VideocontrolEvent, direction: String) {
        playCameraArchive(setCalendarByDateServer(mark.fromLocal), true)
    }

    fun initEventsMarksAdapter() {
        val showAll = text(R.id.tv_marks_display_all)
        val notShow = text(R.id.tv_marks_not_display)
        // The two options are selected as opposites, following the same preference.
        showAll.isSelected = prefs.hasEventsToShow()
        notShow.isSelected = !prefs.hasEventsToShow()
        showAll.setSafeOnClickListener { setShowedEvents(prefs.EVENTS_SHOW_ALL, "display_all") }
        notShow.setSafeOnClickListener { setShowedEvents(prefs.EVENTS_NOT_SHOW, "not_display") }
    }

    private fun setShowedEvents(key: String, textKey: String) {
        // The preference is replaced by a single entry; then the options are redrawn and the marks
        // reloaded.
        prefs.streamShowedEvents = listOf(key to getStringForLayoutByKey(textKey))
        setStateBehaviorMarks(BottomSheetBehavior.STATE_HIDDEN)
        initEventsMarksAdapter()
        getMarks()
    }

    private fun showCreateMarkView(mark: VideocontrolEvent?) {
        editedMark = mark
        if (mark == null) {
            // A new mark ends at the cursor (or now, while live) and starts FIVE_MIN earlier.
            markTo.timeInMillis = (currentDateCursor ?: Calendar.getInstance()).timeInMillis
            markFrom.timeInMillis = markTo.timeInMillis - FIVE_MIN
        } else {
            markFrom.timeInMillis = setCalendarByDateServer(mark.fromLocal).timeInMillis
            // An edited mark without an end gets a zero-length range.
            markTo.timeInMillis = mark.to?.let { setCalendarByDateServerFromUTC(it).timeInMillis } ?: markFrom.timeInMillis
        }
        requireView().findViewById<EditText>(R.id.et_mark_title).setText(mark?.title.orEmpty())
        showRange(R.id.tv_mark_from, markFrom, R.id.tv_mark_to, markTo)
        requireView().findViewById<View>(R.id.scroll_create_mark).isGone(false)
        // This flag lives in the companion, so it is one value for all instances.
        isCreateMarkViewShown = true
    }

    private fun saveMark() {
        val title = requireView().findViewById<EditText>(R.id.et_mark_title).text.toString().trim()
        // An empty title blocks saving and shows a toast.
        if (title.isEmpty()) {
            showToast(getStringForLayoutByKey("mark_title"))
            return
        }
        val data = MarkCreateData(setCalendarServerToUTC(markFrom), title, setCalendarServerToUTC(markTo))
        val mark = editedMark
        // A mark with an id is updated; otherwise, including an edited mark that has no id, a new
        // mark is created.
        if (mark?.id != null) {
            presenter.updateMark(cameraId, mark.id!!, data, requireContext())
        } else {
            presenter.createMark(cameraId.toString(), data, requireContext())
        }
    }

    override fun createMarkSuccess() {
        closeCreateMarkView()
        getMarks()
    }

    override fun updateMarkSuccess(mark: VideocontrolEvent) {
        // Kept for getChangedMark after the editor closes.
        changedMark = mark
        closeCreateMarkView()
        getMarks()
    }

    fun getChangedMark(): VideocontrolEvent? = changedMark

    /**
     * Lets the events screen reload its marks when it is shown again.
     */
    fun showMarksAfterUpdate() {
        mainActivity.needLoadEventCustomAfterChangeSort = true
        mainActivity.canGetSavedCameraEventsCustom = false
    }

    fun closeCreateMarkView() {
        isCreateMarkViewShown = false
        // Clearing editedMark makes the next save a create.
        editedMark = null
        hideKeyboard(view, requireContext())
        requireView().findViewById<View>(R.id.scroll_create_mark).isGone(true)
    }

    // ---------------------------------------------------------------- date and time pickers

    private fun showRange(fromId: Int, from: Calendar, toId: Int, to: Calendar) {
        text(fromId).text = setCalendarServer(from)
        text(toId).text = setCalendarServer(to)
    }

    private fun openDatePicker(textView: TextView, target: Calendar) {
        pickerTarget = target
        pickerText = textView
        requireView().findViewById<DatePicker>(R.id.dp_player).apply {
            // maxDate keeps future dates out of the picker.
            maxDate = System.currentTimeMillis()
            updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH))
        }
        setStateBehaviorDatePicker(BottomSheetBehavior.STATE_EXPANDED)
    }

    // ---------------------------------------------------------------- screenshot and download

    private fun takeScreenshot() {
        // When the check fails the flag is set, and onRequestPermission takes the screenshot once
        // the permission result arrives.
        if (!Permissions.isStoragePermissions(mainActivity, Permissions.REQUEST_EXTERNAL_STORAGE)) {
            needScreenshot = true
            return
        }
        // TextureView.bitmap copies the frame shown right now.
        val bitmap = requireView().findViewById<TextureView>(R.id.simpleExoPlayerView).bitmap
        UtilsSaveScreenshot.saveImage(
            bitmap, camera?.typeName().orEmpty(), cameraId.toString(),
            setCalendarServer(currentDateCursor), mainActivity, requireView().findViewById(R.id.pb_player)
        ) {}
    }

    fun onRequestPermission(requestCode: Int, grantResults: IntArray) {
        // Only the storage request answers a pending screenshot. The flag is cleared before
        // anything else, so one answer is handled once.
        if (requestCode == Permissions.REQUEST_EXTERNAL_STORAGE && needScreenshot) {
            needScreenshot = false
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) takeScreenshot()
            else showToast(getStringForLayoutByKey("err_permission"))
        }
    }

    /**
     * Downloads the clip the server prepared into the app's Downloads folder, showing the progress,
     * then offers to open it for 6 seconds.
     */
    fun passLinkToDownload(url: String) {
        val view = view ?: return
        val manager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The file name is the URL's last path segment, or archive_<cameraId>.mp4 when there is
        // none.
        val name = Uri.parse(url).lastPathSegment ?: "archive_$cameraId.mp4"
        val file = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)
        val downloadId = manager.enqueue(
            DownloadManager.Request(Uri.parse(url))
                .setTitle(camera?.typeName())
                .setDestinationUri(Uri.fromFile(file))
        )
        view.findViewById<View>(R.id.lnrLoading).isGone(false)
        text(R.id.tv_download_cancel).setOnClickListener(DownloadCancelAction(manager, downloadId, this))
        // Polls the download every 500 ms. It stops on success, failure, a gone view or a query
        // with no row.
        handler.post(object : Runnable {
            override fun run() {
                if (this@PlayerFragment.view == null) return
                manager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                    if (!cursor.moveToFirst()) return
                    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    // For example 3 MB done of 12 MB gives 25; an unknown total gives 0.
                    val percent = if (total > 0) (done * 100 / total).toInt() else 0
                    view.findViewById<ProgressBar>(R.id.downloadingProgressBar).progress = percent
                    text(R.id.tvPercent).text = "$percent%"
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> showDownloadResult(file)
                        DownloadManager.STATUS_FAILED -> {
                            view.findViewById<View>(R.id.lnrLoading).isGone(true)
                            showToast(getStringForLayoutByKey("err_common"))
                        }
                        else -> handler.postDelayed(this, 500)
                    }
                }
            }
        })
    }

    private fun showDownloadResult(file: File) {
        val view = requireView()
        view.findViewById<View>(R.id.lnrLoading).isGone(true)
        view.findViewById<LinearLayout>(R.id.frDownloadResult).apply {
            isGone(false)
            setOnClickListener(OpenFileAction(this@PlayerFragment, file))
        }
        view.findViewById<CircularProgressBar>(R.id.circularProgressBar).apply {
            progress = 100f
            // The ring animates from full to empty over TimerCountDown.totalTime.
            setProgressWithAnimation(0f, TimerCountDown.totalTime.toLong())
        }
        // The timer's tick and finish actions are set before it is started.
        TimerCountDown.actionTick = SecondsTextAction(this)
        TimerCountDown.actionFinish = HideResultAction(this)
        TimerCountDown.startTimer()
    }

    // ---------------------------------------------------------------- controls and sheets

    fun showHideNavigationViews() {
        val view = view ?: return
        isAnimation = true
        // Each bar is toggled from its own current visibility.
        listOf(R.id.top_bar_player, R.id.bottom_bar_player).forEach {
            view.findViewById<View>(it).apply { isGone(visibility == View.VISIBLE) }
        }
        // isAnimation stays true for 200 ms after the toggle.
        handler.postDelayed({ isAnimation = false }, 200)
    }

    fun isAnimationShow() = isAnimation

    /**
     * Shows in the "more" sheet only what the user may do in the current mode.
     */
    fun initBottomViewMore() {
        val view = view ?: return
        // Quality is offered only live, speed only in the archive; the other items follow the
        // user's permissions.
        view.findViewById<View>(R.id.tv_more_quality).isGone(!live)
        view.findViewById<View>(R.id.tv_more_speed).isGone(live)
        view.findViewById<View>(R.id.tv_more_marks).isGone(!can("marks-index"))
        view.findViewById<View>(R.id.tv_more_create_mark).isGone(!can("marks-store"))
        view.findViewById<View>(R.id.tv_more_download).isGone(!can("archives-show"))
        listOf(R.id.tv_prev_mark, R.id.tv_next_mark).forEach { view.findViewById<View>(it).isGone(!can("marks-index")) }
    }

    fun updateUserPermissions() {
        initBottomViewMore()
        checkArchiveAfterUpdate()
        getMarks()
    }

    fun swipePage(position: Int) {
        // Out-of-range or unchanged positions are ignored, so swiping past the first or last
        // camera does nothing.
        if (position !in cameras.indices || position == this.position) return
        this.position = position
        // The old video and ticker are stopped before the new camera opens.
        stopTimeAndVideo(live)
        showEmptyScreen(false)
        openCamera(null)
    }

    override fun onSwipeLeft() {
        // Posted, so the page change runs on the next main-loop turn rather than inside the touch
        // callback.
        handler.post(SwipePageAction(this, position + 1))
    }

    override fun onSwipeRight() {
        handler.post(SwipePageAction(this, position - 1))
    }

    /**
     * Every state other than STATE_HIDDEN, including a collapsed sheet, counts as shown.
     */
    fun isPopupMoreShow() = behaviorMore.state != BottomSheetBehavior.STATE_HIDDEN
    fun isPopupSpeedsShow() = behaviorSpeeds.state != BottomSheetBehavior.STATE_HIDDEN
    fun isPopupQualityShow() = behaviorQuality.state != BottomSheetBehavior.STATE_HIDDEN
    fun isPopupMarksShow() = behaviorMarks.state != BottomSheetBehavior.STATE_HIDDEN
    fun isPopupDownloadArchiveShow() = behaviorDownload.state != BottomSheetBehavior.STATE_HIDDEN
    fun isPopupDatePickerShow() = behaviorDatePicker.state != BottomSheetBehavior.STATE_HIDDEN
    fun isPopupTimePickerShow() = behaviorTimePicker.state != BottomSheetBehavior.STATE_HIDDEN

    fun setStateBehaviorMore(state: Int) { behaviorMore.state = state }
    fun setStateBehaviorSpeeds(state: Int) { behaviorSpeeds.state = state }
    fun setStateBehaviorQuality(state: Int) { behaviorQuality.state = state }
    fun setStateBehaviorMarks(state: Int) { behaviorMarks.state = state }
    fun setStateBehaviorDownloadArchive(state: Int) { behaviorDownload.state = state }
    fun setStateBehaviorDatePicker(state: Int) { behaviorDatePicker.state = state }

    /**
     * Hiding the time picker applies the chosen time to the calendar being edited, unless it is
     * cancelled (the back button).
     */
    fun setStateBehaviorTimePicker(state: Int, isCancel: Boolean = false) {
        // The time is applied only when a visible time sheet is hidden, so repeated hide calls do
        // not apply it twice.
        if (state == BottomSheetBehavior.STATE_HIDDEN && !isCancel && isPopupTimePickerShow()) {
            TimePickerAction(pickerTarget, this)()
            pickerText?.text = setCalendarServer(pickerTarget)
        }
        behaviorTimePicker.state = state
    }

    // ---------------------------------------------------------------- BaseView and lifecycle

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        view?.findViewById<View>(R.id.pb_player)?.isGone(!show)
    }

    override fun showToast(text: String) {
        // Nothing is shown when the fragment is detached or its activity is finishing.
        if (activity != null && !requireActivity().isFinishing) showToast(text, requireActivity())
    }

    override fun onStart() {
        super.onStart()
        // Only the ticker is resumed; playback stays paused until the user resumes it.
        if (restartTicker && view != null) {
            restartTicker = false
            handler.removeCallbacks(ticker)
            handler.post(ticker)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses rather than stops the player, so the loaded media stays ready.
        exoPlayer?.playWhenReady = false
        // The ticker is not resumed for a blocked camera.
        restartTicker = camera?.user_status != USER_STATUS_BLOCKED
        stopTimeLive()
    }

    override fun onDestroyView() {
        // Drops every queued ticker, download poll, PTZ and swipe callback.
        handler.removeCallbacksAndMessages(null)
        exoPlayer?.release()
        // Setting the player to null makes later exoPlayer?. calls do nothing.
        exoPlayer = null
        isCreateMarkViewShown = false
        presenter.detachView(this)
        presenter.destroy()
        super.onDestroyView()
    }

    companion object {
        private const val PLAYER_DATA = "PLAYER_DATA"
        /**
         * Companion fields hold one value for the whole process, shared by every PlayerFragment.
         */
        private var live = true
        var isCreateMarkViewShown = false

        fun isLive() = live

        /**
         * Any data that is not PlayerData makes the cast throw.
         */
        fun newInstance(data: Any?) = PlayerFragment().apply {
            arguments = Bundle().apply { putSerializable(PLAYER_DATA, data as PlayerData) }
        }
    }
}
