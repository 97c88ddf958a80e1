/*
 * Runs the filter screen for event lists. Each row opens a sub-page for picking analytics types,
 * cases, events or cameras, and the selections live in localData.analyticFilters. The string given
 * to newInstance decides which rows appear and which reload flag applying sets on mainActivity.
 * Case and event lists are requested from the presenter, which answers through passData; passData
 * merges the fresh list with earlier choices, replaces analyticFilters, then opens the sub-page or
 * refreshes the rows. Back and reset replace analyticFilters with a fresh object built from
 * localData.analyticTypes.
 */
package by.pribevia.cctv.ui.events.filters

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.data.CamerasAndGroupWrapper
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.AnalyticType
import com.sysanex.aipixmobilesdk.models.EventType
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters

import javax.inject.Inject

import logcat.logcat

class FiltersAnalyticsFragment : BaseFragment(), FiltersAnalyticsContract.View {

    @Inject
    lateinit var presenter: FiltersAnalyticsContract.Presenter

    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * Screen kind from newInstance; it stays empty unless a String was passed, and it drives the
     * row list, the row clicks and the flag set by applyFilter.
     */
    private var type = ""

    private fun getListStrings(): ArrayList<String> {
        // Row order is load-bearing: openPageFilter maps positions 0 to 3 to types, cases, events
        // and cameras. Any other type gives a single cameras row at position 0, which is why
        // position 0 falls back to openCamera.
        return if (type == "analytic_cameras_analytics") arrayListOf(
            getStringForLayoutByKey("analytics_types"),
            getStringForLayoutByKey("analytics_cases"),
            getStringForLayoutByKey("analytics_events"),
            getStringForLayoutByKey("cameras")
        ) else arrayListOf(
            getStringForLayoutByKey("cameras")
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): FiltersAnalyticsFragment {
            val fragment = FiltersAnalyticsFragment()
            // Data that is not a String leaves type empty, so only the cameras row is shown and
            // applying sets the analytic reload flag through the else branch.
            if (data is String) {
                fragment.type = data
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val navView = mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
        navView?.isGone(true)
        return inflater.inflate(R.layout.fragment_events_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection happens here, so presenter and apiManager cannot be used from onCreateView.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        requireView().findViewById<LocalizedTextView>(R.id.tvTitleToolbar)?.text = getStringForLayoutByKey("filters")
        requireView().findViewById<LocalizedTextView>(R.id.tvToolbarReset).paint?.isUnderlineText = true

        // Called by the adapter with a filter key; it only ever reveals the reset link, when
        // EventHelper reports a filter for that key, and never hides it.
        val showResetAction: (String) -> Unit = {
            if (EventHelper.hasFilterByType(it)) {
                requireView().findViewById<LocalizedTextView>(R.id.tvToolbarReset).isGone(false)
            }
        }

        val removingItemAction: (Int) -> Unit = {
            updateFilterItemsByType(it)
        }

        // The toolbar back action pops the screen and then clears every selection, so leaving this
        // way discards the filters.
        requireView().findViewById<ImageView>(R.id.menu_item_1).setSafeOnClickListener {
            mainActivity.onBackPressed()
            closeClearingFilters()
        }
        requireView().findViewById<LocalizedTextView>(R.id.tvToolbarReset).setSafeOnClickListener {
            closeClearingFilters()
        }

        requireView().findViewById<LocalizedTextView>(R.id.tvApplyFilter).setSafeOnClickListener {
            applyFilter()
        }

        requireView().findViewById<RecyclerView>(R.id.rvFiltersAnalytics).apply {
            val adapter = FiltersAnalyticsAdapter(getListStrings(), type, showResetAction, removingItemAction).apply {
                onClick = {
                    openPageFilter(it)
                }
                // Closing an item redraws all rows and hides the reset link.
                onClickClose = {
                    notifyDataSetChanged()
                    requireView().findViewById<LocalizedTextView>(R.id.tvToolbarReset).isGone(true)
                }
            }
            this.adapter = adapter
        }
    }

    /**
     * After a selection is removed at position 0 (types) or 1 (cases), the lists below it are
     * reloaded with screenOpened false, so passData refreshes the rows instead of opening a page.
     * At position 0 nothing reloads when cases are empty, even if events are not; otherwise cases
     * load at once and events 1500 ms later on the main looper.
     */
    private fun updateFilterItemsByType(type: Int) {
        when (type) {
            0 -> {
                if (localData.analyticFilters.analytic_cases.isNotEmpty()) {
                    loadEventCases("analytics_cases", screenOpened = false)
                    if (localData.analyticFilters.analytic_events.isNotEmpty()) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            loadEventCases("analytics_events", screenOpened = false)
                        }, 1500)
                    }
                }
            }
            1 -> {
                if (localData.analyticFilters.analytic_events.isNotEmpty()) {
                    loadEventCases("analytics_events", screenOpened = false)
                }
            }
        }
    }

    /**
     * Selections are already stored in localData, so applying only sets one reload flag on
     * mainActivity and goes back; "analytic_cameras_analytics", an empty type and any other value
     * all set the analytic flag.
     */
    private fun applyFilter() {
        when (type) {
            "analytic_cameras_system" -> {
                mainActivity.needLoadEventSystemAfterChangeSort = true
            }
            "analytic_cameras_custom" -> {
                mainActivity.needLoadEventCustomAfterChangeSort = true
            }
            else -> {
                mainActivity.needLoadEventAnalyticAfterChangeSort = true
            }
        }

        mainActivity.onBackPressed()

    }

    /**
     * The parameter is the adapter position and shadows the field, which is read as this.type. The
     * types page opens directly, while positions 1 and 2 first load their list through the
     * presenter with screenOpened left true.
     */
    private fun openPageFilter(type: Int) {
        when (type) {
            0 -> {
                if (this.type == "analytic_cameras_analytics") {
                    mainActivity.openFilterAnalyticsPageFragment("analytics_types")
                } else {
                    openCamera()
                }
            }
            1 -> loadEventCases("analytics_cases")
            2 -> loadEventCases("analytics_events")
            3 -> openCamera()
        }
    }

    private fun loadEventCases(type: String, screenOpened: Boolean = true) {
        presenter.getFiltersByTypes(type, screenOpened)
    }

    /**
     * Does nothing while camerasAll has no value; otherwise it hands the current filters and the
     * screen type to the camera chooser.
     */
    private fun openCamera() {
        baseActivity.camerasAll.value?.let {
            mainActivity.openChooseCamerasFragment(
                CamerasAndGroupWrapper(
                    it, VideocontrolChildCamera(arrayListOf()), localData.analyticFilters,
                    type
                )
            )
        }
    }

    /**
     * Only the analytic types are carried into the new filters; cases, events and cameras take the
     * constructor defaults.
     */
    private fun closeClearingFilters() {
        localData.analyticFilters = VideocontrolEventFilters(localData.analyticTypes)
        requireView().findViewById<LocalizedTextView>(R.id.tvToolbarReset).isGone(true)
        requireView().findViewById<RecyclerView>(R.id.rvFiltersAnalytics).adapter?.notifyDataSetChanged()
    }

    /**
     * Each AnalyticType becomes an EventType with isChosen false, then the chosen state is copied
     * from the old item with the same id. For example, old cases 3 (chosen) and 5 (not chosen)
     * with a result of 3, 5 and 7 give 3 chosen and 5 and 7 unchosen; old items missing from the
     * result are dropped.
     */
    override fun passData(result: List<AnalyticType>, type: String, needOpen: Boolean) {
        logcat { "asyncFunction passData" }
        val list = result.map {
            EventType(it.getIdOfType(), it.typeFor(), it.typeName(), null, null, it.typeTitle(), null, false)
        }
        // Any type other than "analytics_cases" updates the events list.
        val listItems: ArrayList<EventType> = if (type == "analytics_cases") {
            localData.analyticFilters.analytic_cases
        } else {
            localData.analyticFilters.analytic_events
        }

        // Keep the chosen state of items that were already selected before reloading
        val checkedList = list.map {
            // Matches by id with firstOrNull, so if the old list holds an id twice, the first
            // entry decides the chosen state.
            listItems.firstOrNull { item ->
                item.id == it.getIdOfType()
            }?.let { item ->
                if (item.isChosen) {
                    it.setIsChosen(true)
                }
            }

            it
        }

        // Builds a new filters object, copying the types, the list not being replaced and
        // analytic_cameras_analytics, so only the reloaded list changes.
        when(type){
            "analytics_cases" -> localData.analyticFilters =
            VideocontrolEventFilters(localData.analyticFilters.analytic_types, ArrayList(checkedList), localData.analyticFilters.analytic_events, analytic_cameras_analytics = localData.analyticFilters.analytic_cameras_analytics)
            else -> localData.analyticFilters =
            VideocontrolEventFilters(localData.analyticFilters.analytic_types, localData.analyticFilters.analytic_cases, ArrayList(checkedList), analytic_cameras_analytics = localData.analyticFilters.analytic_cameras_analytics)
        }
        // needOpen true comes from a row click and opens the page for that list; false comes from
        // updateFilterItemsByType and redraws the rows through runOnUiThread.
        if (needOpen) {
            mainActivity.openFilterAnalyticsPageFragment(type)
        } else {
            mainActivity.runOnUiThread {
                requireView().findViewById<RecyclerView>(R.id.rvFiltersAnalytics)?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Left empty, so progress updates from the presenter are ignored on this screen.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
    }

    /**
     * Left empty, so messages from the presenter are not shown here.
     */
    override fun showToast(text: String) {
    }

    override fun onDestroyView() {
        // The presenter is attached in onViewCreated, so a reload that comes back after the view
        // is gone, such as the delayed events reload, is dropped.
        presenter.detachView(this)
        // The presenter is destroyed only after this view has been detached from it.
        presenter.destroy()
        super.onDestroyView()
    }
}
