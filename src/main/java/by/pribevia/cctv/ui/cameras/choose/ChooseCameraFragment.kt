/*
 * A fragment that lists cameras to choose, either for a camera group or for one tab of the event
 * filters. newInstance fills the companion set listIdCamerasForGroup from the passed
 * CamerasAndGroupWrapper, and the list field from the wrapper's list. onViewCreated picks the
 * toolbar variant, binds the list to ChooseCamerasAdapter or shows the empty screen, and wires
 * cancel and save. Save sets needUpdate and, in filter mode, saveFilters writes the shared set
 * back into localData.analyticFilters and mainActivity.chosenCamerasMarks before navigating back.
 */
package by.pribevia.cctv.ui.cameras.choose

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.data.CamerasAndGroupWrapper
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.collapseAlpha
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setMargins
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.toPx

import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.EventType
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters
import com.sysanex.aipixmobilesdk.models.VideocontrolLinks

import kotlinx.android.synthetic.main.fragment_cameras_groups.*

class ChooseCameraFragment : BaseFragment(), Orderable, ChooseGroupContract.View {
    // Rows shown in the list, set by newInstance; when it is empty, the empty screen is shown and
    // no adapter is created.
    var list: ArrayList<VideocontrolChildCamera> = ArrayList()
    // Group id as text; the value "0" switches the fragment into event-filter mode.
    var idGroup: String = ""
    var nameGroup: String = ""
    // Filter tab key copied from the wrapper; it decides which filter list saveFilters replaces.
    var currentTab: String = ""
    var adapter: ChooseCamerasAdapter? = null
    var isFiltersOfEvents: Boolean = false
    // True only after the save button is clicked; cancel and both toolbar back arrows set it
    // false, and onOptionsItemSelected leaves it unchanged.
    var needUpdate = false

    override val order = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cameras_groups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Non-external brands get the nsc empty-screen icon, external brands get the plain one.
        if (!isExternalBrand())
            empty_picture?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.icon_empty_screen_nsc,
                    null
                )
            )
        else
            empty_picture?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.icon_empty_screen,
                    null
                )
            )

        // Hides the add-group button and shows the save bar with its divider line.
        fab_add_group.isGone(true)
        lnr_save?.isGone(false)
        line?.isGone(false)
        if (isFiltersOfEvents) {
            initMarkToolbar()
        } else (initToolBar())
        refresh_progress_bar?.isEnabled = false
        refresh_progress_bar?.isRefreshing = false
        // adapter stays null on the empty branch.
        if (list.isNotEmpty()) {
            adapter = ChooseCamerasAdapter(list, mainActivity)
            rv_list_group_g.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(mainActivity)
            rv_list_group_g?.layoutManager = layoutManager
            rv_list_group_g?.adapter = adapter
        } else {
            rv_list_group_g?.isGone(true)
            empty_mes?.text = getStringForLayoutByKey("empty_group_mes")
            empty_screen?.isGone(false)
        }
        // Cancel clears needUpdate before leaving, so nothing is marked for update.
        tv_cancel_choose.setSafeOnClickListener {
            lnr_save?.isGone(true)
            needUpdate = false
            mainActivity.onBackPressed()
        }
        // Filters are written before onBackPressed, so they are already stored when the screen is
        // left.
        tv_save_choose.setSafeOnClickListener {
            lnr_save?.isGone(true)
            needUpdate = true
            if (isFiltersOfEvents)
                saveFilters()
            mainActivity.onBackPressed()
        }
    }

    private fun saveFilters() {
        // Snapshot of the shared set, so the clearing below does not change listIdCamerasForGroup.
        val listCam = ArrayList(listIdCamerasForGroup)
        try {
            // Any exception in this block is only printed. The steps
            // after it are skipped.
            val allCameras = mainActivity.camerasListAll.value
            // Clears the selection when every camera or more than 100 cameras are chosen
            if (allCameras != null && listCam.size == allCameras.size || listCam.size > 100) {
                // && binds tighter than ||, so more than 100 chosen clears the list even when
                // allCameras is null; for example, 101 chosen out of 500 clears it, as does 40 out
                // of 40.
                listCam.clear()
            }
            // Serialized with Set as the type argument, so an empty list is stored when the
            // selection was cleared.
            mainActivity.chosenCamerasMarks = Gson().toJson(listCam, Set::class.java).toString()
            if (mainActivity.needLoadEventCustomAfterChangeSort)
                mainActivity.needRestoreMarks = false
            val events = ArrayList<EventType>()
            // Each chosen camera becomes an EventType carrying its id and typeName, with the last
            // argument true.
            for (j in listCam) {
                val event = EventType(
                    j.id,
                    null,
                    j.typeName(),
                    null,
                    null,
                    null,
                    null,
                    true
                )
                events.add(event)
            }
            // Only the list for currentTab is replaced by events; the other five lists are kept
            // from localData. With currentTab "analytic_cameras_custom", only the fifth argument
            // takes events. A tab key matching none of the three replaces no list.
            val types = VideocontrolEventFilters(
                localData.analyticFilters.analytic_types,
                localData.analyticFilters.analytic_cases,
                localData.analyticFilters.analytic_events,
                if (currentTab == "analytic_cameras_system") events else localData.analyticFilters.analytic_cameras_system,
                if (currentTab == "analytic_cameras_custom") events else localData.analyticFilters.analytic_cameras_custom,
                if (currentTab == "analytic_cameras_analytics") events else localData.analyticFilters.analytic_cameras_analytics)
            localData.analyticFilters = types
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Non-filter mode uses the activity toolbar; onDestroyView hides it again.
    private fun initToolBar() {
        mainActivity.findViewById<View>(R.id.toolbar)?.isGone(false)
        (mainActivity.findViewById<View>(R.id.toolbar)?.findViewById<View>(R.id.tv_title_toolbar) as LocalizedTextView?)?.text =
            getStringForLayoutByKey("choose_cameras")
        mainActivity.findViewById<View>(R.id.toolbar)
            ?.findViewById<ImageView>(R.id.iv_back_toolbar)?.setOnClickListener {
                lnr_save?.isGone(true)
                needUpdate = false
                mainActivity.onBackPressed()
            }
    }

    fun hideLastElement() {
        // The cast throws if the adapter or its lastChildFrameLayout is null.
        val frameLayout = adapter?.lastChildFrameLayout as FrameLayout
        if (frameLayout.visibility == View.VISIBLE) {
            // Fades the view first, then marks it gone 200 ms later on the main looper; it runs
            // only while the view is visible.
            frameLayout.collapseAlpha()
            val h = Handler(Looper.getMainLooper())
            val r = Runnable { frameLayout.isGone(true) }
            h.postDelayed(r, 200)
        }
    }

    // Smoothly scrolls so the item at position lines up with the top of the list.
    fun scrollRecyclerTop(position: Int) {
        val smoothScroller: RecyclerView.SmoothScroller =
            object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
        smoothScroller.targetPosition = position
        rv_list_group_g?.layoutManager?.startSmoothScroll(smoothScroller)
    }

    private fun initMarkToolbar() {
        // Filter mode uses the fragment's own topBar, so the divider and the refresh view are
        // pushed down 56 dp below it.
        line?.setMargins(0, 56.toPx(), 0, 0)
        refresh_progress_bar?.setMargins(0, 56.toPx(), 0, 0)
        topBar?.isGone(false)
        topBar?.findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.text =
            getStringForLayoutByKey("choose_cameras")
        topBar?.findViewById<ImageView>(R.id.iv_back_toolbar)?.setOnClickListener {
            lnr_save?.isGone(true)
            needUpdate = false
            mainActivity.onBackPressed()
        }
    }

    // Any menu item hides the save bar and goes back without changing needUpdate.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        lnr_save?.isGone(true)
        mainActivity.onBackPressed()
        return true
    }

    // Group updates, progress and results from the contract are ignored on this screen.
    override fun updateGroups(
        list: ArrayList<VideocontrolChildCamera>,
        links: VideocontrolLinks
    ) {
    }

    override fun showOrHideProgressBar(visibility: Boolean, screenNumber: Int) {}

    override fun showResult(labelSyncOrAsync: String) {}

    override fun showToast(meaningError: String) {
        // Shows the toast only while the host activity exists, is neither destroyed nor finishing,
        // and is a MainActivity.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            if (activity is MainActivity) {
                showToast(meaningError, mainActivity)
            }
        }
    }

    override fun onDestroyView() {
        mainActivity.findViewById<View>(R.id.toolbar)?.isGone(true)
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): ChooseCameraFragment {
            val fragment = ChooseCameraFragment()
            if (data != null) {
                fragment.list = (data as CamerasAndGroupWrapper).list
                fragment.idGroup = data.group.id.toString()
                // Group id "0" means cameras are chosen for the event filters
                fragment.isFiltersOfEvents = fragment.idGroup == "0"
                // The set lives in the companion object, so each new instance with data replaces
                // the selection left by the previous one.
                listIdCamerasForGroup.clear()
                if (fragment.isFiltersOfEvents) {
                    // Without analyticFilters the fragment is returned with an empty set and an
                    // empty currentTab, so saveFilters later replaces none of the tab lists.
                    val types = data.analyticFilters ?: return fragment
                    fragment.currentTab = data.currentTab
                    // Any tab key other than the system and custom ones reads the analytics list.
                    val arr = when (fragment.currentTab) {
                        "analytic_cameras_system" -> types.analytic_cameras_system
                        "analytic_cameras_custom" -> types.analytic_cameras_custom
                        else -> types.analytic_cameras_analytics
                    }
                    // Each filter type becomes a VideocontrolCamera with its id, typeName, status
                    // "active" and its isChosen flag.
                    arr.forEach {
                        listIdCamerasForGroup.add(
                            VideocontrolCamera(
                                it.getIdOfType(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                it.typeName(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                "active",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                it.isChosen
                            )
                        )
                    }
                } else {
                    fragment.nameGroup = data.group.name
                    // Null cameras leave the set empty.
                    data.group.cameras?.forEach {
                        listIdCamerasForGroup.add((it))
                    }
                }
            }
            return fragment
        }

        /**
         * Shared across all instances for the life of the class; saveFilters reads it when saving.
         */
        var listIdCamerasForGroup: MutableSet<VideocontrolCamera> = mutableSetOf()
    }
}
