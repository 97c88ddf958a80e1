/*
 * Shows the screenshots saved in the app's screenshot directory as a list of day groups, with a
 * selection mode for sharing or deleting them. onViewCreated wires the toolbar, selection and
 * delete-sheet controls, then getImageFiles reads the directory, sorts it with
 * ScreenshotDateComparator and calls getGroupsByDate, and initRecycler hands copies of both lists
 * to ScreenshotAllListAdapter. The selection state lives in the companion object and is shared by
 * every instance. setCheckMode switches the toolbar, clears the selection and pushes the mode to
 * the adapter as a payload. Deletion goes through a bottom sheet whose hidden callback restores
 * the navigation bar and status bar and leaves selection mode.
 */
package by.pribevia.cctv.ui.screenshots

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.data.ScreenshotDeleteData
import by.pribevia.cctv.data.ScreenshotDetailData
import by.pribevia.cctv.data.ScreenshotGroupData
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.screenshots.adapters.ScreenshotAllListAdapter
import by.pribevia.cctv.ui.screenshots.adapters.ScreenshotSingleGridAdapter
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.compareDatesClientWithoutTime
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isGoneAnim
import by.pribevia.cctv.ui.utils.setCalendar
import by.pribevia.cctv.ui.utils.setCurrentDateClientByDateExif
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showAnimatedView
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.file_manager.Permissions
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import logcat.logcat

/**
 * Passing this as the adapter's Listener routes item taps and long presses back to onItemClick and
 * onItemLongClick.
 */
class ScreenshotFragment : BaseFragment(), ScreenshotSingleGridAdapter.Listener {

    /**
     * It stays null until handleBottomViewDeleteActions runs, which is why the later uses go
     * through safe calls.
     */
    private var bottomViewDelete: BottomSheetBehavior<LinearLayout>? = null
    private var screenshotAdapter: ScreenshotAllListAdapter? = null
    /**
     * Holds every entry of the screenshot directory, sorted newest first; the adapter only gets a
     * copy of it.
     */
    private val listScreenshots: ArrayList<File> = arrayListOf()
    /**
     * getGroupsByDate clears and rebuilds this list, and its size sets the range of adapter
     * payload updates.
     */
    private val listScreenshotsGroupData: ArrayList<ScreenshotGroupData> = arrayListOf()
    /**
     * Set to true when the delete sheet is expanded and back to false in the sheet's hidden
     * callback.
     */
    var isPopupShow = false
    /**
     * Stays true for the 1000 ms that refreshData waits, and during that time the back button does
     * nothing.
     */
    var isAnimationShow = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_screenshot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)

        // The empty-state picture is chosen by isExternalBrand.
        if (!isExternalBrand()) {
            requireView().findViewById<ImageView>(R.id.empty_picture)?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.icon_empty_screen_nsc
                )
            )
        } else {
            requireView().findViewById<ImageView>(R.id.empty_picture)?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.icon_empty_screen
                )
            )
        }

        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
            if (!isAnimationShow)
                fragmentManager?.popBackStack()
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
            .setText(getStringForLayoutByKey("title_my_screens"))

        // setCheckMode already clears checkedFiles when it is not empty, so the clear after it
        // only meets an empty list.
        requireView().findViewById<ImageView>(R.id.check_close).setSafeOnClickListener {
            setCheckMode(false)
            checkedFiles.clear()
        }

        requireView().findViewById<ImageView>(R.id.check_share).setSafeOnClickListener {
            shareImages()
        }

        // Only expands the confirmation sheet; the files are deleted later from item_main_delete.
        requireView().findViewById<ImageView>(R.id.check_delete).setSafeOnClickListener {
            setStateDeleteBehavior(BottomSheetBehavior.STATE_EXPANDED)
        }

        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet).setSafeOnClickListener {
            setStateDeleteBehavior(BottomSheetBehavior.STATE_HIDDEN)
        }

        requireView().findViewById<FrameLayout>(R.id.item_main_delete).setSafeOnClickListener {
            deleteImages()
        }

        // Cancels the notification with id 1, and any exception, including a null activity failing
        // the cast, is caught and logged.
        try {
            (activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
                1
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<LocalizedTextView>(R.id.empty_mes)?.setText(
            getStringForLayoutByKey("empty_screenshot_mes")
        )

        // The sheet behaviour is set up first so that the delete buttons wired above find it when
        // they are tapped. getImageFiles must run before initRecycler because the adapter is built
        // from copies of the lists as they are at that moment.
        handleBottomViewDeleteActions()

        getImageFiles()

        initRecycler()

        // This flag stays true while the fragment lives, and onDestroy sets it back to false.
        prefs.restoreScreenshot = true

        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
            && activity is MainActivity
        ) {
            if (isVisible)
                changeStatusBarByKey(
                    mainActivity, "KEY_HIDDEN"
                )
        }
    }

    /**
     * The selection is static and outlives this screen, so returning to the fragment always drops
     * an active selection mode.
     */
    override fun onResume() {
        super.onResume()
        if (isCheckEnabled)
            setCheckMode(false)
    }

    /**
     * Called when a tapped file no longer exists on disk. It shows a toast, then after 1000 ms
     * reloads and rebuilds the list if the fragment is still visible. It resets the toolbar
     * directly instead of calling setCheckMode, because the new adapter replaces the old one
     * anyway.
     */
    private fun refreshData() {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
            && activity is MainActivity
        ) {
            showToast(getStringForLayoutByKey("err_file_not_find"), mainActivity)
            isAnimationShow = true
            Handler(Looper.getMainLooper()).postDelayed({
                isAnimationShow = false
                if (isVisible) {
                    isCheckEnabled = false
                    requireView().findViewById<View>(R.id.title_top)?.isGone(false)
                    requireView().findViewById<LinearLayout>(R.id.group_menu_top)?.isGone(true)

                    getImageFiles()
                    initRecycler()
                }
            }, 1000L)
        }
    }

    /**
     * Reloads the list when storage permission is granted, and otherwise shows a toast.
     */
    fun onRequestPermission(requestCode: Int, grantResults: IntArray) {
        if (requestCode == Permissions.REQUEST_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFiles()
                initRecycler()
            } else if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
                && activity is MainActivity
            ) {
                showToast(getStringForLayoutByKey("err_permission"), mainActivity)
            }
        }
    }

    /**
     * Refills listScreenshots and clears the selection. With no storage permission the list stays
     * empty and the empty page shows, and a null result from listFiles shows it too. Every entry
     * that listFiles returns is added without any filtering by type.
     */
    private fun getImageFiles() {
        val showEmptyPage = {
            requireView().findViewById<RecyclerView>(R.id.rv_list_scr)?.isGone(true)
            requireView().findViewById<LinearLayout>(R.id.empty_screen)?.isGone(false)
        }

        try {
            listScreenshots.clear()
            checkedFiles.clear()

            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
                && activity is MainActivity
                && Permissions.isStoragePermissions(mainActivity)
            ) {

                val parentScreenshotDir = UtilsSaveScreenshot.getParentDirectory(mainActivity, false)
                val fileSaved = parentScreenshotDir.listFiles()

                if (fileSaved == null) {
                    showEmptyPage()
                    return
                }

                fileSaved.forEach {
                    listScreenshots.add(it)
                    logcat { "file name   = ${it.path} " }
                }
            }

            // Visibility is switched before sorting, so if sorting or grouping throws, the catch
            // below still shows the empty page.
            if (listScreenshots.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_list_scr)?.isGone(false)
                requireView().findViewById<LinearLayout>(R.id.empty_screen)?.isGone(true)
            } else {
                showEmptyPage()
                return
            }

            // Each comparison reads EXIF from both files, so n files cause on the order of n log n
            // reads.
            listScreenshots.sortWith(ScreenshotDateComparator())

            getGroupsByDate()

        } catch (e: Exception) {
            // Any failure, for example an unreadable file in the comparator, ends in the empty
            // page even when files were found.
            e.printStackTrace()
            showEmptyPage()
        }
    }

    // Splits the sorted screenshots into groups of the same day; files without a readable EXIF date go last
    private fun getGroupsByDate() {
        listScreenshotsGroupData.clear()

        var filesTmpOneDay: ArrayList<File> = arrayListOf()
        val filesWithoutDate: ArrayList<File> = arrayListOf()

        // Grouping starts from the key that setCalendar gives for the current time. A first file
        // on that same day joins a group labelled with that key, and otherwise its own date string
        // becomes the label.
        val calendar = Calendar.getInstance()
        var dateWhithoutTimeTmpCompare: String = setCalendar(calendar)

        // Worked example with files sorted as A (day 1, 10:00), B (day 1, 09:00) and C (day 2). If
        // A does not match the starting key, no group is emitted because the pending list is
        // empty, and A's date becomes the key. B matches and is added. C does not match, so group
        // (A's date, [A, B]) is emitted and [C] starts a new one. The sort keeps same-day files
        // next to each other, so each day gives a single group.
        for (fileTmp in listScreenshots) {
            val exif = ExifInterface(fileTmp.absolutePath)
            var strDate = exif.getAttribute(ExifInterface.TAG_DATETIME)
            if (strDate == null) {
                strDate = ""
            }

            if (strDate.isNotEmpty()) {
                try {
                    // This uses the same dot rule as the comparator, so both read the date string
                    // the same way.
                    if (!strDate.contains(".")) {
                        strDate = setCurrentDateClientByDateExif(strDate)
                    }

                    if (compareDatesClientWithoutTime(
                            strDate,
                            dateWhithoutTimeTmpCompare
                        )
                    ) {
                        filesTmpOneDay.add(fileTmp)
                    } else {
                        if (filesTmpOneDay.isNotEmpty())
                            listScreenshotsGroupData.add(
                                ScreenshotGroupData(
                                    dateWhithoutTimeTmpCompare,
                                    filesTmpOneDay
                                )
                            )
                        // A new list is made rather than clearing the old one, because the emitted
                        // ScreenshotGroupData still holds the old list.
                        filesTmpOneDay = arrayListOf()
                        filesTmpOneDay.add(fileTmp)
                        dateWhithoutTimeTmpCompare = strDate
                    }
                } catch (e: Exception) {
                    // A date that fails to convert or compare sends the file to the undated group.
                    e.printStackTrace()
                    filesWithoutDate.add(fileTmp)
                }
            } else {
                filesWithoutDate.add(fileTmp)
            }
        }

        if (filesTmpOneDay.isNotEmpty())
            listScreenshotsGroupData.add(
                ScreenshotGroupData(
                    dateWhithoutTimeTmpCompare,
                    filesTmpOneDay
                )
            )

        if (filesWithoutDate.isNotEmpty())
            // The undated group always comes last, and its label is an empty string.
            listScreenshotsGroupData.add(ScreenshotGroupData("", filesWithoutDate))
    }

    /**
     * A new adapter and layout manager are made on every call. The adapter receives copies, so
     * later changes to the fields reach it only through notify payloads. Any exception is caught
     * and the RecyclerView keeps its previous state.
     */
    private fun initRecycler() {
        try {
            screenshotAdapter = ScreenshotAllListAdapter(
                ArrayList(listScreenshotsGroupData),
                ArrayList(listScreenshots),
                this,
                this,
                mainActivity,
            )
            requireView().findViewById<RecyclerView>(R.id.rv_list_scr)?.apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = screenshotAdapter
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * All cleanup after closing the sheet happens in the hidden-state callback. That includes
     * hiding the sheet view and dim background, animating the navigation bar back, restoring the
     * status bar and leaving selection mode.
     */
    private fun handleBottomViewDeleteActions() {
        bottomViewDelete = BottomSheetBehavior.from(
            requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)
        )

        bottomViewDelete?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupShow = false
                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
                        && activity is MainActivity
                    ) {
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.visibility =
                            View.INVISIBLE
                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.let {
                            it.showAnimatedView(true, mainActivity)
                        }

                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                        changeStatusBarByKey(
                            mainActivity,
                            "KEY_HIDDEN"
                        )
                        setCheckMode(false)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // The post call sets the hidden state after the view is laid out, so the sheet starts
        // collapsed out of sight.
        requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.post {
            bottomViewDelete?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Only STATE_EXPANDED and STATE_HIDDEN are handled, and any other state is ignored. Hiding
     * only sets the state, and the callback does the rest.
     */
    fun setStateDeleteBehavior(state: Int) {
        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                isPopupShow = true
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
                    && activity is MainActivity
                ) {
                    mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.let {
                        it.isGone(true)
                    }

                    // For example, with 3 files selected the message is the localized text
                    // followed by " (3)".
                    val delMes = "${getStringForLayoutByKey("screenshot_delete_mes")} (${checkedFiles.size})"
                    requireView().findViewById<LocalizedTextView>(R.id.tv_delete_mes)?.text =
                        delMes

                    requireView().findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.isGone(
                        false
                    )
                    requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(false)

                    changeStatusBarByKey(
                        mainActivity,
                        "KEY_EXPANDED"
                    )

                    // The 100 ms delay lets the sheet view become visible before its state is
                    // changed.
                    if (bottomViewDelete != null) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            { bottomViewDelete?.state = state },
                            100
                        )
                    }
                }
            }
            BottomSheetBehavior.STATE_HIDDEN -> {
                bottomViewDelete?.state = state
            }
        }
    }

    /**
     * The file is checked for existence first, and a missing file triggers refreshData. In
     * selection mode add true selects the file, add false deselects it and null changes nothing.
     * Removing the last file leaves selection mode, which shows a count of 0. Outside selection
     * mode, the tapped list and position open the detail screen.
     */
    override fun onItemClick(list: ArrayList<File>, position: Int, add: Boolean?) {

        if (UtilsSaveScreenshot.checkFileExist(File(list[position].absolutePath))) {
            if (isCheckEnabled) {
                if (add != null) {
                    if (add) {
                        checkedFiles.add(list[position])
                    } else {
                        checkedFiles.remove(list[position])
                    }
                }
                if (checkedFiles.isEmpty()) {
                    setCheckMode(false)
                }
                requireView().findViewById<LocalizedTextView>(R.id.group_count)?.text =
                    checkedFiles.size.toString()
            } else {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
                    && activity is MainActivity
                ) {
                    mainActivity.openScreenshotDetailsFragment(
                        ScreenshotDetailData(
                            position,
                            list
                        )
                    )
                }
            }
        } else {
            refreshData()
        }
    }

    override fun onItemLongClick(file: File) {
        if (UtilsSaveScreenshot.checkFileExist(file)) {
            // setCheckMode clears the selection first, so after a long press the selection holds
            // exactly this file and the count shows 1.
            setCheckMode(true)
            checkedFiles.add(file)
            requireView().findViewById<LocalizedTextView>(R.id.group_count)?.text =
                checkedFiles.size.toString()
        } else {
            refreshData()
        }
    }

    /**
     * The mode is sent as a payload to every group row from 0 to the group count, so the adapter
     * can redraw the checkboxes without rebinding the rows.
     */
    private fun setCheckMode(isSet: Boolean) {
        setUIForCheckMode(isSet)
        if (checkedFiles.isNotEmpty())
            checkedFiles.clear()
        screenshotAdapter?.notifyItemRangeChanged(0, listScreenshotsGroupData.size, isSet)
    }

    /**
     * It flips the static flag and swaps the title for the selection menu with an animation, and
     * turns it back when isSet is false.
     */
    private fun setUIForCheckMode(isSet: Boolean) {
        isCheckEnabled = isSet
        requireView().findViewById<View>(R.id.title_top)?.isGoneAnim(isSet)
        requireView().findViewById<LinearLayout>(R.id.group_menu_top)?.isGoneAnim(!isSet)
    }

    private fun shareImages() {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
            && activity is MainActivity
        ) {
            // A copy is passed so that later changes to checkedFiles do not affect the list being
            // shared.
            UtilsSaveScreenshot.shareImages(mainActivity, ArrayList(checkedFiles))
        }
    }

    private fun deleteImages() {

        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing
            && activity is MainActivity
        ) {
            UtilsSaveScreenshot.deleteFromMemory(
                mainActivity,
                ArrayList(checkedFiles),
                actionSuccess = { successDeleteImages() }
            )
        }
        // The sheet is hidden even when the activity checks fail and nothing was deleted.
        setStateDeleteBehavior(BottomSheetBehavior.STATE_HIDDEN)
    }

    /**
     * This runs through deleteFromMemory's actionSuccess callback. It notifies the group rows with
     * a payload of the remaining and deleted files, using the group count from before regrouping.
     * It then rebuilds listScreenshotsGroupData, which the adapter does not share because it holds
     * its own copy.
     */
    private fun successDeleteImages() {
        listScreenshots.removeAll((ArrayList(checkedFiles)))
        if (listScreenshots.isNotEmpty()) {
            screenshotAdapter?.notifyItemRangeChanged(
                0, ArrayList(listScreenshotsGroupData).size, ScreenshotDeleteData(
                    ArrayList(listScreenshots),
                    ArrayList(checkedFiles)
                )
            )

            getGroupsByDate()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_list_scr)?.isGone(true)
            requireView().findViewById<LinearLayout>(R.id.empty_screen)?.isGone(false)
        }
        // setUIForCheckMode only switches the flag and the toolbar; it neither clears checkedFiles
        // nor notifies the adapter.
        setUIForCheckMode(false)
    }

    override fun onDestroy() {
        // The adapter is detached before the view goes away, and the pref is reset so it matches
        // the value set in onViewCreated.
        view?.findViewById<RecyclerView>(R.id.rv_list_scr)?.adapter = null
        prefs.restoreScreenshot = false
        super.onDestroy()
    }

    /**
     * These values are static, so they are shared by all instances and outlive the fragment, which
     * is why onResume and getImageFiles reset them.
     */
    companion object {
        var isCheckEnabled = false
        val checkedFiles: MutableList<File> = mutableListOf()
    }
}
