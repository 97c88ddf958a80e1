/*
 * Shows saved screenshot files in a swipeable ViewPager of zoomable images, with a top bar showing
 * a camera name and timestamp read from each file's EXIF data, and offers share and delete through
 * two bottom sheets. newInstance sets the list, start index and count; onViewCreated then sets up
 * the pager, both sheets and the action list, in that order. screenshotPosition holds the page on
 * screen, and every share, delete and title lookup indexes screenshotsList with it.
 * screenshotsSize is the pager's count and is kept in step with the list only through deleteItem.
 * The isPopupShow and isPopupDeleteShow flags decide which sheet the backdrop closes and which
 * status bar style applies, while isAnimationShow blocks the back arrow during a delayed exit.
 */
package by.pribevia.cctv.ui.screenshots

import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.data.ScreenshotDetailData
import by.pribevia.cctv.ui.custom.TouchImageView
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.screenshots.adapters.ActionScreenshotAdapter
import by.pribevia.cctv.ui.utils.setCurrentDateClientByDateExif
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera

import java.io.File

/**
 * Full-screen pager over saved screenshots with share and delete actions.
 */
class ScreenshotDetailFragment : BaseFragment() {
    /**
     * A single listener instance, so initViewPager can remove it before adding it and never
     * registers it twice.
     */
    private val pageChangeListener = PageChangeListener()
    private lateinit var adapterActions: ActionScreenshotAdapter
    /**
     * The last selected page, which onPageSelected compares against to get the swipe direction.
     * newInstance sets it one below the start index.
     */
    private var previousPosition = 0
    /**
     * The index into screenshotsList of the page on screen. countPagerPosition can lower it during
     * a delete.
     */
    private var screenshotPosition: Int = 0
    /**
     * The count reported by TouchImageAdapter.getCount. It is set from the list size in
     * newInstance and lowered by deleteItem, separately from the list's own size.
     */
    private var screenshotsSize: Int = 0
    /**
     * Behavior of the sheet holding the share/delete action list. It stays null until
     * handleBottomViewCameraActions runs.
     */
    private var bottomView: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Behavior of the delete confirmation sheet. It stays null until handleBottomViewDeleteActions
     * runs.
     */
    private var bottomViewDelete: BottomSheetBehavior<LinearLayout>? = null
    var screenshotsList: ArrayList<File> = ArrayList()

    lateinit var adapter: TouchImageAdapter
    /**
     * True while a delayed return is pending, after the last screenshot is deleted or after a
     * missing-file error. The back arrow does nothing during that time.
     */
    var isAnimationShow = false
    /**
     * True while the action sheet is expanded. setStateBehavior sets it and the hidden callback
     * clears it.
     */
    var isPopupShow = false
    /**
     * True from the tap on the delete action until the delete sheet reports it is hidden. The
     * backdrop and the action sheet's hidden callback read it.
     */
    var isPopupDeleteShow = false

    var screenshotDetailData: ScreenshotDetailData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_screenshot_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A back tap is dropped while a delayed exit is pending, so onBackPressed is not called a
        // second time by the user.
        requireView().findViewById<ImageView>(R.id.img_back).setSafeOnClickListener {
            if (!isAnimationShow)
                mainActivity.onBackPressed()
        }
        // Both option icons open the same sheet. changeConfiguration shows only one of them per
        // orientation.
        requireView().findViewById<ImageView>(R.id.iv_screen_options_1).setSafeOnClickListener { setStateBehavior(BottomSheetBehavior.STATE_EXPANDED) }
        requireView().findViewById<ImageView>(R.id.iv_screen_options_2).setSafeOnClickListener { setStateBehavior(BottomSheetBehavior.STATE_EXPANDED) }
        // The backdrop closes the delete sheet when that sheet is open, and otherwise closes the
        // action sheet.
        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet).setSafeOnClickListener {
            if (isPopupDeleteShow)
                setStateDeleteBehavior(BottomSheetBehavior.STATE_HIDDEN)
            else
                setStateBehavior(BottomSheetBehavior.STATE_HIDDEN)
        }
        requireView().findViewById<FrameLayout>(R.id.item_main_delete).setSafeOnClickListener { onDeleteScreen() }

        // The pager is set up first, so the title is filled in for the starting page. It relies on
        // newInstance having already set screenshotsList, screenshotPosition and screenshotsSize.
        initViewPager()
        handleBottomViewCameraActions()
        handleBottomViewDeleteActions()
        initPopupOfActionsScreenshot()

        // This flag stays true while the fragment lives, and onDestroy sets it back to false.
        prefs.restoreScreenshot = true

        // The action sheet starts invisible. setStateBehavior makes it visible again when the
        // sheet is expanded.
        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action).visibility = View.INVISIBLE

        // The status bar is only restyled when the host is a live, non-finishing MainActivity and
        // the fragment is visible. The same guard, mostly without isVisible, is repeated before
        // every mainActivity use below.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity && isVisible) {
            changeStatusBarByKey(mainActivity, "KEY_SCREENSHOT_DETAIL_HIDDEN")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only landscape is applied at startup. Portrait keeps the layout as inflated until a
        // configuration change arrives.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            changeConfiguration(false)
    }

    override fun onResume() {
        super.onResume()

        try {
            // The current file may have been removed while the fragment was paused; in that case
            // an error is shown and the screen is left. An index outside the list throws and is
            // caught, so nothing happens then.
            if (!UtilsSaveScreenshot.checkFileExist(File(screenshotsList[screenshotPosition].absolutePath))) {
                showErrorMessageAndGoBack()
            }
        } catch (e: Exception) {
            e.message
        }
    }

    // ********************* touch-image ****************************
    private fun initViewPager() {
        // Any earlier registration is removed first, so calling this again leaves exactly one
        // listener attached.
        requireView().findViewById<ViewPager>(R.id.vp_screenshot).removeOnPageChangeListener(pageChangeListener)
        adapter = TouchImageAdapter()
        // Up to three pages on each side stay alive. That lets onPageSelected still find the page
        // just left and reset its zoom.
        requireView().findViewById<ViewPager>(R.id.vp_screenshot).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.vp_screenshot).pageMargin = 1
        requireView().findViewById<ViewPager>(R.id.vp_screenshot).adapter = adapter
        // currentItem is set before the listener is added, so onPageSelected does not fire for the
        // starting page. That is why the title is filled in explicitly on the next line.
        requireView().findViewById<ViewPager>(R.id.vp_screenshot).currentItem = screenshotPosition
        requireView().findViewById<ViewPager>(R.id.vp_screenshot).addOnPageChangeListener(pageChangeListener)
        setTitleData(screenshotPosition)
    }

    /**
     * Creates one TouchImageView per page, loaded with Glide and tagged with its page index.
     */
    inner class TouchImageAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // Returns the separately tracked count rather than screenshotsList.size.
            return screenshotsSize
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val img = TouchImageView(container.context)
            // The image is loaded at its original size, so zooming in works on full-resolution
            // pixels instead of a view-sized bitmap.
            Glide.with(mainActivity)
                .load(screenshotsList[position])
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(img)
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The Int tag lets onPageSelected look the page up with findViewWithTag, which
            // compares tags with equals.
            img.tag = position
            return img
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Removes the entry and lowers the count together before refreshing, so getCount and the
         * list never disagree. The file on disk is deleted by
         * UtilsSaveScreenshot.deleteFromMemory, not here.
         */
        fun deleteItem(position: Int) {
            screenshotsList.removeAt(position)
            screenshotsSize -= 1
            notifyDataSetChanged()
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page.
         * After a removal, the images and tags then match the shifted list indices.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * The title is refreshed, then the position is stored, then the direction is taken from a
         * comparison with the previous page.
         */
        override fun onPageSelected(position: Int) {
            setTitleData(position)
            screenshotPosition = position
            isLeftToRight = position > previousPosition
            previousPosition = position
            // reset the zoom of the page that was just left
            val neededPos = if (isLeftToRight) {
                position - 1
            } else
                position + 1
            // The lookup returns null when that page is no longer attached, and then no zoom is
            // reset.
            val img: TouchImageView? = requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.findViewWithTag(neededPos)
            img?.resetZoom()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * The direction of the last page change. countPagerPosition uses it to choose which neighbour
     * to show after a delete.
     */
    private var isLeftToRight = true
    // ********************* touch-image ****************************

    // ********************* bottomSheet ****************************
    private fun handleBottomViewCameraActions() {
        // The behavior is taken from the sheet's CoordinatorLayout params. Only the hidden state
        // is acted on.
        bottomView = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action))
        bottomView?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupShow = false
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action)?.visibility = View.INVISIBLE
                    // When the delete action hides this sheet, isPopupDeleteShow is already true.
                    // The backdrop and the expanded status bar therefore stay for the delete
                    // sheet.
                    if (!isPopupDeleteShow && activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_SCREENSHOT_DETAIL_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The initial hide is posted so that it runs after the sheet has been laid out.
        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action)?.post { bottomView?.state = BottomSheetBehavior.STATE_HIDDEN }
    }

    /**
     * Expanding first shows the sheet and the backdrop and switches the status bar. Every state is
     * then passed to the behavior, and cleanup after hiding is done by the hidden callback.
     */
    fun setStateBehavior(state: Int) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupShow = true
            requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action)?.isGone(false)
            requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)
            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                changeStatusBarByKey(mainActivity, "KEY_SCREENSHOT_DETAIL_EXPANDED")
            }
        }
        if (bottomView != null) bottomView?.state = state
    }

    private fun handleBottomViewDeleteActions() {
        bottomViewDelete = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete))
        bottomViewDelete?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Closing the delete sheet always removes the backdrop, because the action sheet
                // was already hidden when the delete sheet opened.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupDeleteShow = false
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.visibility = View.INVISIBLE
                    requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                        changeStatusBarByKey(mainActivity, "KEY_SCREENSHOT_DETAIL_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The initial hide is posted so that it runs after the sheet has been laid out.
        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.post { bottomViewDelete?.state = BottomSheetBehavior.STATE_HIDDEN }
    }

    /**
     * Only expanding changes the view's visibility here. isPopupDeleteShow is set by the delete
     * action, not by this method.
     */
    fun setStateDeleteBehavior(state: Int) {
        if (state == BottomSheetBehavior.STATE_EXPANDED)
            requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.isGone(false)

        if (bottomViewDelete != null) bottomViewDelete?.state = state
    }
    // ********************* bottomSheet ****************************

    // ********************* setOnClick ****************************
    private fun initPopupOfActionsScreenshot() {
        adapterActions = ActionScreenshotAdapter(baseActivity)
        // The callback receives the index of the tapped row: 0 shares and 1 asks for delete
        // confirmation.
        adapterActions.onClick = { _, i ->
            when (i) {
                0 -> {
                    // Hiding the sheet is posted, and sharing starts right away without waiting
                    // for it.
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action)?.post { bottomView?.state = BottomSheetBehavior.STATE_HIDDEN }
                    onShareScreen()
                }
                1 -> {
                    // The flag is set before the action sheet is hidden, so that sheet's hidden
                    // callback keeps the backdrop up for the delete sheet.
                    isPopupDeleteShow = true
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_action)?.post {
                        bottomView?.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                    setStateDeleteBehavior(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_camera_actions).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_camera_actions).layoutManager = LinearLayoutManager(baseActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_camera_actions).adapter = adapterActions
    }

    /**
     * Shares only the file on screen. A file that no longer exists shows an error and goes back.
     */
    private fun onShareScreen() {
        if (UtilsSaveScreenshot.checkFileExist(File(screenshotsList[screenshotPosition].absolutePath))) {
            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity)
                UtilsSaveScreenshot.shareImages(mainActivity, arrayListOf(screenshotsList[screenshotPosition]))
        } else {
            showErrorMessageAndGoBack()
        }
    }

    /**
     * Shows the loading overlay, then waits 200 ms on the main thread before starting the delete.
     * The success and failure callbacks are what hide the overlay again.
     */
    private fun onDeleteScreen() {
        if (UtilsSaveScreenshot.checkFileExist(File(screenshotsList[screenshotPosition].absolutePath))) {
            requireView().findViewById<FrameLayout>(R.id.frame_load)?.isGone(false)
            Handler(Looper.getMainLooper()).postDelayed({
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                    UtilsSaveScreenshot.deleteFromMemory(mainActivity, arrayListOf(screenshotsList[screenshotPosition]), false, {
                        successDeleteScreen()
                    }, {
                        failedDeleteScreen()
                    })
                    // The delete sheet is hidden right after the delete call is issued, whichever
                    // callback follows.
                    setStateDeleteBehavior(BottomSheetBehavior.STATE_HIDDEN)
                }
            }, 200)
        } else {
            showErrorMessageAndGoBack()
        }
    }

    private fun successDeleteScreen() {
        // The index is saved before countPagerPosition may lower screenshotPosition. For example,
        // with 3 items at index 2 after a forward swipe, the pager moves to 1, then item 2 is
        // removed and the title shows item 1.
        val delPos = screenshotPosition
        countPagerPosition()
        adapter.deleteItem(delPos)
        setTitleData(screenshotPosition)
        requireView().findViewById<FrameLayout>(R.id.frame_load)?.isGone(true)
        // When the last screenshot is deleted, the back arrow is blocked and the fragment returns
        // after 300 ms.
        if (screenshotsList.isEmpty()) {
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity && isVisible)
                    mainActivity.onBackPressed()
            }, 300)
        }
    }

    private fun failedDeleteScreen() {
        requireView().findViewById<FrameLayout>(R.id.frame_load)?.isGone(true)
    }

    /**
     * Chooses the page to show once the current one is removed. After forward swipes it keeps the
     * same index, which the next item slides into, or steps back if there is no next item. After
     * backward swipes it steps back first. With no neighbour at all, the host's back press runs.
     */
    private fun countPagerPosition() {
        if (isLeftToRight) {
            if (screenshotPosition + 1 < screenshotsList.size) {
                requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.currentItem = screenshotPosition
            } else {
                if (screenshotPosition - 1 >= 0)
                    requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.currentItem = --screenshotPosition
                else
                    activity?.onBackPressed()
            }
        } else {
            if (screenshotPosition - 1 >= 0) {
                requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.currentItem = --screenshotPosition
            } else {
                if (screenshotPosition + 1 < screenshotsList.size)
                    requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.currentItem = screenshotPosition
                else
                    activity?.onBackPressed()
            }
        }
    }

    /**
     * Fills the top bar for the given page. The camera name comes from the EXIF Make tag, read as
     * an int and matched against camera ids in baseActivity.camerasAll. The time comes from the
     * EXIF DateTime tag.
     */
    private fun setTitleData(position: Int) {
        try {
            if (UtilsSaveScreenshot.checkFileExist(File(screenshotsList[position].absolutePath))) {
                val exif = ExifInterface(screenshotsList[position].absolutePath)
                // the camera id is stored in the EXIF "Make" tag
                var camIdFromExif: String? = exif.getAttribute(ExifInterface.TAG_MAKE)
                // A file without the tag is looked up as camera id 0.
                if (camIdFromExif == null) camIdFromExif = "0"
                // The localized "camera" string stays as the title when no camera matches.
                var allCamerasName = getStringForLayoutByKey("camera")
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                    (baseActivity.camerasAll.value as ArrayList<VideocontrolChildCamera>?)?.let { group ->
                        for (camGroup in group) {
                            val cameras = camGroup.cameras
                            if (cameras != null) {
                                for (cam in cameras) {
                                    try {
                                        // A Make value that is not a number throws here. The catch
                                        // then stops this group's loop, and the default name is
                                        // kept.
                                        if (cam.id == camIdFromExif!!.toInt()) {
                                            val name = cam.name
                                            if (name != null) allCamerasName = name
                                            // break leaves only the inner loop, so later groups
                                            // are still searched and a later match would replace
                                            // this name.
                                            break
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.txt_camera_name)?.text = allCamerasName
                var dateTime: String? = exif.getAttribute(ExifInterface.TAG_DATETIME)
                // Values without a dot are converted by setCurrentDateClientByDateExif. Values
                // containing a dot are shown as stored.
                dateTime?.let { tm -> if (!tm.contains(".")) dateTime = setCurrentDateClientByDateExif(tm) }
                // A missing DateTime tag leaves the time empty.
                requireView().findViewById<TextView>(R.id.tv_time_top_bar)?.text = dateTime ?: ""
            } else {
                showErrorMessageAndGoBack()
            }
        } catch (ignore: Exception) {
            ignore.message
            view?.findViewById<TextView>(R.id.txt_camera_name)?.text = getStringForLayoutByKey("camera")
            view?.findViewById<TextView>(R.id.tv_time_top_bar)?.text = ""
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than portrait gets the landscape layout.
        changeConfiguration(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    /**
     * Switches the top bar, pager and overlay between portrait and landscape. The top bar's
     * orientation is set to the value each branch ends with. The casts require these exact parent
     * layout types.
     */
    private fun changeConfiguration(isPortrait: Boolean) {
        val paramsTopBarDate = requireView().findViewById<FrameLayout>(R.id.fr_top_bar_date)?.layoutParams as LinearLayout.LayoutParams
        val paramsPagerScreenshot = requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.layoutParams as CoordinatorLayout.LayoutParams
        val paramsTxtCameraName = requireView().findViewById<TextView>(R.id.txt_camera_name)?.layoutParams as FrameLayout.LayoutParams
        val paramsLoad = requireView().findViewById<FrameLayout>(R.id.frame_load)?.layoutParams as CoordinatorLayout.LayoutParams
        val paramsTvTimeTopBar = requireView().findViewById<TextView>(R.id.tv_time_top_bar)?.layoutParams as FrameLayout.LayoutParams
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
            // The status bar style follows whether either sheet is currently open.
            if (!isPopupShow && !isPopupDeleteShow)
                changeStatusBarByKey(mainActivity, "KEY_SCREENSHOT_DETAIL_HIDDEN")
            else
                changeStatusBarByKey(mainActivity, "KEY_SCREENSHOT_DETAIL_EXPANDED")
            requireView().findViewById<LinearLayout>(R.id.top_bar_screen)?.orientation = if (isPortrait) {
                // Portrait leaves fullscreen, shows the system bars, and stacks the title and date
                // vertically with a 76 dp offset for the pager.
                mainActivity.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                mainActivity.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_screen_options_1)?.isGone(false)
                requireView().findViewById<ImageView>(R.id.iv_screen_options_2)?.isGone(true)

                requireView().findViewById<FrameLayout>(R.id.fr_top_bar_title)?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                paramsTopBarDate.marginStart = 44.toPx()
                paramsTopBarDate.height = 32.toPx()
                requireView().findViewById<FrameLayout>(R.id.fr_top_bar_date)?.layoutParams = paramsTopBarDate

                paramsTxtCameraName.marginEnd = 44.toPx()
                requireView().findViewById<TextView>(R.id.txt_camera_name)?.layoutParams = paramsTxtCameraName
                requireView().findViewById<TextView>(R.id.txt_camera_name)?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT

                paramsPagerScreenshot.topMargin = 76.toPx()
                requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.layoutParams = paramsPagerScreenshot

                paramsLoad.topMargin = 76.toPx()
                requireView().findViewById<FrameLayout>(R.id.frame_load)?.layoutParams = paramsLoad

                paramsTvTimeTopBar.gravity = Gravity.TOP
                requireView().findViewById<TextView>(R.id.tv_time_top_bar)?.layoutParams = paramsTvTimeTopBar

                // The last expression of the branch becomes the top bar's orientation.
                LinearLayout.VERTICAL
            } else {
                // Landscape goes fullscreen with sticky immersive mode, puts the title and date
                // side by side, and uses a 44 dp offset.
                mainActivity.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                mainActivity.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                requireView().findViewById<ImageView>(R.id.iv_screen_options_1)?.isGone(true)
                requireView().findViewById<ImageView>(R.id.iv_screen_options_2)?.isGone(false)

                requireView().findViewById<FrameLayout>(R.id.fr_top_bar_title)?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                paramsTopBarDate.marginStart = 16.toPx()
                paramsTopBarDate.height = 44.toPx()
                requireView().findViewById<FrameLayout>(R.id.fr_top_bar_date)?.layoutParams = paramsTopBarDate

                paramsTxtCameraName.marginEnd = 0
                requireView().findViewById<TextView>(R.id.txt_camera_name)?.layoutParams = paramsTxtCameraName
                val paint = requireView().findViewById<TextView>(R.id.txt_camera_name)?.paint ?: Paint()
                // The text is measured with the TextView's own paint. Names measuring over
                // 220.toPx() get their width capped at 220.toPx(), and shorter ones wrap.
                val width: Float = paint.measureText(requireView().findViewById<TextView>(R.id.txt_camera_name)?.text.toString())
                requireView().findViewById<TextView>(R.id.txt_camera_name)?.layoutParams?.width =
                    if (width <= 220.toPx())
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else 220.toPx()

                // The offset matches the 44 dp date row height set above for landscape.
                paramsPagerScreenshot.topMargin = 44.toPx()
                requireView().findViewById<ViewPager>(R.id.vp_screenshot)?.layoutParams = paramsPagerScreenshot

                paramsLoad.topMargin = 44.toPx()
                requireView().findViewById<FrameLayout>(R.id.frame_load)?.layoutParams = paramsLoad

                paramsTvTimeTopBar.gravity = Gravity.CENTER_VERTICAL
                requireView().findViewById<TextView>(R.id.tv_time_top_bar)?.layoutParams = paramsTvTimeTopBar

                LinearLayout.HORIZONTAL
            }
        }
    }

    /**
     * Shows a toast and then goes back after 1 s, with the back arrow blocked until then. The
     * activity is checked again after the delay, because the fragment may have been detached by
     * then.
     */
    private fun showErrorMessageAndGoBack() {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
            showToast(getStringForLayoutByKey("err_file_not_find"), mainActivity)
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity)
                    mainActivity.onBackPressed()
            }, 1000)
        }
    }

    /**
     * The path of the page shown when the fragment was last paused.
     */
    private var lastSeenItemPath = ""

    override fun onPause() {
        super.onPause()
        // Skipped when the list is empty, so the index read below stays in range.
        if (screenshotsSize > 0) {
            screenshotsList[screenshotPosition].absolutePath.also { lastSeenItemPath = it }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // view is null once the view has been destroyed, and these calls then do nothing.
        view?.findViewById<RecyclerView>(R.id.rv_camera_actions)?.adapter = null
        view?.findViewById<ViewPager>(R.id.vp_screenshot)?.adapter = null
        // Clears the flag that onViewCreated set.
        prefs.restoreScreenshot = false
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?) = ScreenshotDetailFragment().also {
            // The argument must be a ScreenshotDetailData; anything else, including null, makes
            // the cast throw. The list reference is shared, so deleteItem also removes entries
            // from data.list.
            it.screenshotDetailData = data as ScreenshotDetailData
            it.screenshotPosition = data.position
            // Sets previousPosition one below the start, so the first swipe forward counts as
            // left-to-right.
            it.previousPosition = it.screenshotPosition - 1
            it.screenshotsList = data.list
            it.screenshotsSize = data.list.size
        }
    }
}
