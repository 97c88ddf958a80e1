/*
 * Shows a user's login sessions, opens a draggable bottom sheet for one session, and closes the
 * chosen session through the presenter. There are two modes. If newInstance got a
 * LoginResponseWrapper, the list, login, password and key come from it, and closing uses
 * closeSession or callbackUrlExternal. If not, onViewCreated calls presenter.getSession, and
 * showSessionList later fills in the current session and the other sessions, and closing uses
 * deleteSession. The touch handler and showHideBottomSheet share the drag fields and flags, and
 * they move the sheet by changing its CoordinatorLayout bottomMargin. After a successful close,
 * showResult either opens a widget setup activity or restarts MainActivity.
 */
package by.pribevia.cctv.ui.session

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.REQUEST_CODE_WIDGET_CREATED
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.capitalized
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.collapseVertical
import by.pribevia.cctv.ui.utils.expandVertical
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showAnimatedView
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity
import by.pribevia.cctv.ui.widgets.getCreatingWidgetType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.LoginResponseWrapper
import com.sysanex.aipixmobilesdk.models.VideocontrolSession
import javax.inject.Inject

class SessionFragment : BaseFragment(), SessionContract.View {
    @Inject
    lateinit var presenter: SessionContract.Presenter
    /**
     * Replaced with a new adapter each time initSessionAdapter runs.
     */
    var adapterSession: SessionAdapter? = null
    /**
     * Non-null only when newInstance received data; the close button in showHideBottomSheet uses
     * it to choose between the two close paths.
     */
    var wrapper: LoginResponseWrapper? = null
    /**
     * Holds the sessions for the list; in fetch mode showSessionList stores them with the current
     * session removed.
     */
    var list: ArrayList<VideocontrolSession>? = null
    /**
     * Raw Y of the previous drag event, compared with the new Y to find the drag direction.
     */
    var lastPositionY = 0
    /**
     * Distance between the finger and the top of the shown sheet, taken from the first MOVE of
     * each gesture so the sheet does not jump under the finger.
     */
    var yDelta = 0
    /**
     * Set true while a show or hide animation runs and cleared by a post delayed 200 ms.
     */
    var isAnimationShow = false
    /**
     * True until the first MOVE of a gesture has recorded yDelta, and set back to true on
     * ACTION_UP.
     */
    var isFirstEnter = true
    var isPopupShow = false
    /**
     * True when the last drag step went down; on release it decides between hiding and springing
     * back.
     */
    var isScrollToHide = true
    /**
     * A non-empty login selects presenter.closeSession; otherwise key is passed to
     * callbackUrlExternal.
     */
    var login = ""
    var password = ""
    var key = ""
    private var lineName = ""
    /**
     * Set by the property initializer when the fragment object is built, not when the view is
     * created.
     */
    private val lineFor = getStringForLayoutByKey("for")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_session, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before attachView, because presenter is lateinit and would throw if
        // read earlier.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        lineName = if (isExternalBrand()) {
            getStringForLayoutByKey("title_main")
        } else baseActivity.getString(R.string.app_name)
        view.findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener {
            baseActivity.onBackPressed()
        }

        // A list that is already set means newInstance supplied one, so the adapter is built from
        // it at once and no request is sent.
        if (list != null) {
            initSessionAdapter()
            view.findViewById<LocalizedTextView>(R.id.title_session).isGone(false)
            view.findViewById<LocalizedTextView>(R.id.subtitle_session).isGone(false)
        } else {
            // Fetch mode: the result arrives later in showSessionList. The hidden title_session is
            // what showSessionList checks to decide whether to show the active-session views.
            presenter.getSession(baseActivity)
            view.findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
                .setText(getStringForLayoutByKey("title_active_session"))

            view.findViewById<LocalizedTextView>(R.id.title_session).isGone(true)
            view.findViewById<LocalizedTextView>(R.id.subtitle_session).isGone(true)
            view.findViewById<LocalizedTextView>(R.id.tv_current_session_title_view_active)
                .isGone(false)
        }

        val bg = view.findViewById<View>(R.id.view_bg_for_bottom_sheet_session)
        bg.setSafeOnClickListener {
            showHideBottomSheet(false)
        }
        val lnrViewRoot = view.findViewById<LinearLayout>(R.id.lnr_view_root)
        val lnrSheetBottomSession = view.findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session)

        listenScrollView(
            lnrViewRoot,
            lnrSheetBottomSession,
            bg
        )

    }

    /**
     * Does nothing when list is null. A tap on a row opens the bottom sheet filled with that
     * session.
     */
    private fun initSessionAdapter() {
        list?.let {
            val adapter = SessionAdapter(it, baseActivity)
            adapter.onClick = { item ->
                showHideBottomSheet(true, item = item)
            }
            adapterSession = adapter
            requireView().findViewById<RecyclerView>(R.id.rv_list_session)?.apply {
                setHasFixedSize(true)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_list_session)?.layoutManager =
                LinearLayoutManager(baseActivity)
            requireView().findViewById<RecyclerView>(R.id.rv_list_session)?.adapter = adapter
        }
    }

    /**
     * Makes the bottom sheet follow vertical drags. On release it either collapses the sheet,
     * springs it back, or closes it fully.
     */
    private fun listenScrollView(rootView: View, mainSheet: View, bgSheet: View) {
        mainSheet.setOnTouchListener { _, motionEvent ->
            isAnimationShow = true
            val height = rootView.height
            // Y of the sheet's top edge when it is fully shown; for example, a root 2000 px tall
            // and a sheet 600 px tall give 1400.
            val targetBottom = height - mainSheet.height
            val viewTop = motionEvent.rawY.toInt()
            val action = motionEvent.action
            if (action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                // Runs 200 ms later, after the collapse has started, and only if the activity is
                // still alive. It restores the bottom navigation and status bar, hides the dim
                // background and clears isPopupShow.
                val goneAction: () -> Unit = {
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                            val v: BaseActivity = if (activity is MainActivity) mainActivity
                            else authActivity

                            v.findViewById<BottomNavigationView>(R.id.navigation)?.apply {
                                showAnimatedView(
                                    true,
                                    v
                                )
                            }
                            v.changeStatusBarByKey("KEY_HIDDEN")
                            bgSheet.isGone(true)
                            isPopupShow = false
                        }
                    }, 200L)
                }
                val params = mainSheet.layoutParams as CoordinatorLayout.LayoutParams
                // Example: targetBottom 1400, yDelta 50, height 2000, and 18.toPx() equal to 54
                // give a range of 1450..2054. A release at 1700 after a downward drag hides the
                // sheet, after an upward drag re-expands it, and above 1450 nothing happens.
                when (viewTop) {
                    in targetBottom + yDelta..height + 18.toPx() -> {
                        if (isScrollToHide) {
                            // движение вниз — скрываем
                            goneAction()
                            mainSheet.collapseVertical(params.bottomMargin)
                        } else {
                            // #2 всплыть обратно
                            isPopupShow = true
                            mainSheet.expandVertical(params.bottomMargin)
                        }
                    }
                    /**
                     *  #1 полное закрытие экрана
                     */
                    else -> if (viewTop > height + 18.toPx()) {
                        goneAction()
                        mainSheet.collapseVertical(params.bottomMargin)
                    }
                }
                // isAnimationShow stays true for 200 ms after the release.
                Handler(Looper.getMainLooper()).postDelayed(
                    { isAnimationShow = false }, 200L
                )
                // Sets up the next gesture so that its first MOVE records a new yDelta.
                isFirstEnter = true
                // ACTION_UP returns false, while every other event falls through to return true so
                // the handler keeps receiving the gesture.
                return@setOnTouchListener false
            } else {
                when (action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_MOVE -> {
                        if (isFirstEnter) {
                            // The first MOVE does not move the sheet; it only records the offset.
                            // A finger at 1450 with targetBottom 1400 gives a yDelta of 50.
                            yDelta = viewTop - targetBottom
                            isFirstEnter = false
                        } else {
                            val params = mainSheet.layoutParams as CoordinatorLayout.LayoutParams
                            if (viewTop in yDelta + targetBottom..height + 18.toPx()) {
                                // With targetBottom 1400, yDelta 50 and the finger at 1600, the
                                // margin is 1400 - 1600 + 50 = -150, which puts the sheet 150 px
                                // below its shown position.
                                params.bottomMargin = targetBottom - viewTop + yDelta
                                mainSheet.layoutParams = params
                                // Skips events with no change in Y so that a still finger keeps
                                // the last direction.
                                if (lastPositionY != viewTop) {
                                    isScrollToHide = (viewTop > lastPositionY)
                                }
                                lastPositionY = viewTop

                            }
                            // A drag above the starting offset pins the margin at 0, so the sheet
                            // never rises above fully shown.
                            if (viewTop < targetBottom + yDelta) {
                                params.bottomMargin = 0
                                mainSheet.layoutParams = params
                            }
                        }
                    }
                }
            }
            return@setOnTouchListener true
        }

    }

    /**
     * When isNeedShow is true, the sheet is placed just below the screen and expanded. When it is
     * false, isNewWindow hides everything at once with no animation; otherwise the sheet collapses
     * and the background, navigation and flags are reset after 200 ms. A non-null item fills the
     * sheet and binds its close button.
     */
    fun showHideBottomSheet(
        isNeedShow: Boolean,
        isNewWindow: Boolean = false,
        item: VideocontrolSession? = null
    ) {
        if (isNeedShow) {
            //Показываем
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
            }, 200L)
            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                if (activity is MainActivity) {
                    mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.apply {
                        isGone(true)
                    }
                }
                baseActivity.changeStatusBarByKey("KEY_EXPANDED")
            }
            requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_session)?.apply {
                isGone(false)
            }

            val params =
                requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session).layoutParams as CoordinatorLayout.LayoutParams
            // A bottom margin of minus its own height starts the sheet just off screen, so
            // expandVertical slides it up from there.
            params.bottomMargin =
                -requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session).height
            requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session).layoutParams = params
            isPopupShow = true
            requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session)?.expandVertical(
                -requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session).height
            )

        } else {
            // Instant hide: flags, status bar, background and sheet change right away, and the
            // bottom navigation is left as it is.
            if (isNewWindow) {
                isAnimationShow = false
                isPopupShow = false
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    baseActivity.changeStatusBarByKey("KEY_HIDDEN")
                }
                requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_session)?.apply {
                    isGone(true)
                }
                requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session)?.isGone(true)
            } else {
                //прячем только если не открыт новый диалог
                isAnimationShow = true
                Handler(Looper.getMainLooper()).postDelayed({
                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                        if (activity is MainActivity) {
                            mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
                                ?.apply {
                                    showAnimatedView(
                                        true,
                                        mainActivity
                                    )
                                }


                        }
                        baseActivity.changeStatusBarByKey("KEY_HIDDEN")
                    }
                    view?.findViewById<View>(R.id.view_bg_for_bottom_sheet_session)?.apply {
                        isGone(true)
                    }
                    isAnimationShow = false
                    isPopupShow = false
                }, 200L)


                // The collapse starts at once, while the background and navigation are restored by
                // the delayed post above.
                requireView().findViewById<LinearLayout>(R.id.lnr_sheet_bottom_session)?.let {
                    it.collapseVertical(0)
                }

            }
        }
        // The title is lineName, lineFor and user_agent followed with no space by the capitalized
        // client; it falls back to "unknown_device" when client is null.
        if (item != null) {

            val clientFromResponse = item.client
            val title =
                if (clientFromResponse == null) getStringForLayoutByKey("unknown_device")
                else "$lineName $lineFor ${item.user_agent}${clientFromResponse.capitalized()}"
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_title_view).setText(title)
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_client_view).setText(item.user_agent)
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_location_view).setText(item.ip)
            // The id is captured here so the click listener closes this session even if the sheet
            // is later filled with another one.
            val id = item.id
            requireView().findViewById<FrameLayout>(R.id.lnr_close_session).setSafeOnClickListener {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    // Wrapper mode hides the sheet first and then asks to close the session; fetch
                    // mode asks to delete and then hides. Both run only while the activity is
                    // alive.
                    if (wrapper != null) {
                        showHideBottomSheet(false)
                        if (login.isNotEmpty()) presenter.closeSession(
                            login, password, id, "", "",
                            baseActivity
                        )
                        else presenter.callbackUrlExternal(key, id, baseActivity)
                    } else {
                        presenter.deleteSession(id, baseActivity)
                        showHideBottomSheet(false)
                    }
                }
            }
        }
    }


    /**
     * Does nothing once the fragment is detached. Inside AuthActivity with a valid widget id, it
     * opens the camera or intercom widget activity according to getCreatingWidgetType; otherwise
     * it starts MainActivity and finishes authActivity.
     */
    override fun showResult() {
        val ctx = context ?: return
        ViewUtils.updateWidgets(authActivity)
        if (activity is AuthActivity && authActivity.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            val intent =
                Intent(
                    requireContext(),
                    if (getCreatingWidgetType(requireContext()) ==
                        "WIDGET_TYPE_CAMERA"
                    ) CameraWidgetActivity::class.java
                    else IntercomWidgetActivity::class.java
                )


            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, authActivity.appWidgetId)
            authActivity.startActivityForResult(intent, REQUEST_CODE_WIDGET_CREATED)
        } else {
            startActivity(Intent(ctx, MainActivity::class.java))
            authActivity.finish()
        }
    }


    /**
     * An empty key leaves the stored key unchanged. The session marked is_current fills the
     * active-session views, which are made visible only in fetch mode (title_session GONE). The
     * stored list and the adapter get the remaining sessions.
     */
    override fun showSessionList(
        list: ArrayList<VideocontrolSession>,
        key: String,
        isGoneViews: Boolean
    ) {
        if (key.isNotEmpty()) this.key = key

        list.find { it.is_current }?.let { item ->
            val clientFromResponse = item.client
            val title =
                if (clientFromResponse == null) getStringForLayoutByKey("unknown_device")
                else "$lineName $lineFor ${item.user_agent}${clientFromResponse.capitalized()}"
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_title_view_active).setText(title)

            requireView().findViewById<LocalizedTextView>(R.id.tv_session_client_view_active)
                .setText(item.user_agent)
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_location_view_active)
                .setText(item.ip)
        }
        if (requireView().findViewById<LocalizedTextView>(R.id.title_session).visibility == View.GONE) {
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_title_view_active)
                .isGone(false)
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_client_view_active)
                .isGone(false)
            requireView().findViewById<LocalizedTextView>(R.id.tv_session_location_view_active)
                .isGone(false)
        }

        /**
         *  список сессий без активной
         */
        this.list = ArrayList(list.filter { !it.is_current }.toList())
        initSessionAdapter()
    }

    /**
     * Shows or hides frame_loading in the host activity, MainActivity or the auth host;
     * screenNumber does not affect it.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        val v: BaseActivity = if (activity is MainActivity) mainActivity
        else authActivity
        v.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
    }

    override fun showToast(text: String) {
        context?.let {
            text.showToast(
                it
            )
        }
    }

    override fun onDestroy() {
        // presenter is injected in onViewCreated, so a fragment destroyed before its view was
        // created has no presenter to detach.
        if (this::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): SessionFragment {
            val fragment = SessionFragment()
            if (data != null) {
                fragment.wrapper = data as LoginResponseWrapper
                fragment.list = fragment.wrapper?.response?.sessions
                fragment.login = fragment.wrapper?.login ?: ""
                fragment.password = fragment.wrapper?.password ?: ""
                fragment.key = fragment.wrapper?.response?.key ?: ""
            }
            return fragment
        }
    }


}
