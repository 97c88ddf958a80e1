/*
 * Hosts a tab pager of up to three event pages (system, custom marks, analytics), and shows each
 * page only while the main activity reports the matching permission. When the view is created, it
 * first rewrites the shared analytic filters so that their camera lists hold the camera passed in,
 * or keeps them as they are. It reads the activity's needReloadEvents flag as it stands before
 * this fragment's own onResume sets that flag. On each resume, setFragments syncs the permission
 * flags, creates or drops page fragments, and builds a fresh pager adapter. refreshFragments
 * forwards a refresh to every page that exists.
 */
package by.pribevia.cctv.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.localData
import by.pribevia.cctv.R
import by.pribevia.cctv.data.CameraWithChildCamerasData
import by.pribevia.cctv.ui.custom.CustomFragmentStatePagerAdapter
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsFragment
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomFragment
import by.pribevia.cctv.ui.events.pages.system.EventsSystemFragment
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isGone
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.sysanex.aipixmobilesdk.models.EventType
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters

class EventsFragment : BaseFragment() {

    /**
     * Selected camera data, set through newInstance. A non-null value means the screen opened for
     * one camera, and that drives needReloadEvents and the starting tab.
     */
    var modelData: CameraWithChildCamerasData? = null

    private var hasSystemIndexPermission = false
    private var hasCustomIndexPermission = false
    private var hasAnalyticsIndexPermission = false

    var fragmentSystem: EventsSystemFragment? = null
    var fragmentCustom: EventsCustomFragment? = null
    var fragmentAnalytics: EventsAnalyticsFragment? = null

    private var viewPagerAdapter: CustomFragmentStatePagerAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): EventsFragment {
            return EventsFragment().apply {
                // A non-null argument must be a CameraWithChildCamerasData, because the as cast
                // throws on any other type; null leaves modelData null.
                if (data != null) modelData = data as CameraWithChildCamerasData
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val types = ArrayList<EventType>()
        // Adds at most one entry: the camera at modelData.position, marked as chosen. If modelData
        // or its list is null, types stays empty.
        modelData?.list?.get(modelData!!.position)?.let {
            val id = it.id
            types.add(
                EventType(
                    id = id,
                    title = it.typeName(),
                    isChosen = true
                )
            )
        }

        // Keeps the type, case and event filters and replaces all three camera lists with types
        // only when needReloadEvents is set. If the flag is set while modelData is null, the three
        // camera lists become empty.
        localData.analyticFilters = VideocontrolEventFilters(
            localData.analyticFilters.analytic_types,
            localData.analyticFilters.analytic_cases,
            localData.analyticFilters.analytic_events,
            if (mainActivity.needReloadEvents) types else localData.analyticFilters.analytic_cameras_system,
            if (mainActivity.needReloadEvents) types else localData.analyticFilters.analytic_cameras_custom,
            if (!mainActivity.needReloadEvents) localData.analyticFilters.analytic_cameras_analytics else types,
        )

        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(false)
        requireView().findViewById<ImageView>(R.id.iv_back_toolbar)?.run {
            visibility = View.INVISIBLE
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.run {
            text = getStringForLayoutByKey("events_and_marks")
        }
    }

    override fun onResume() {
        super.onResume()
        // True only when the fragment was opened with camera data, so a plain open does not
        // override the saved camera filters.
        mainActivity.needReloadEvents = modelData != null
        setFragments()
    }

    fun setFragments() {
        // The comparison only guards the copy. After this block, the three flags always equal the
        // activity's current values.
        if (hasSystemIndexPermission != mainActivity.hasPermissionSystem
                || hasCustomIndexPermission != mainActivity.hasPermissionMarks
                || hasAnalyticsIndexPermission != mainActivity.hasPermissionAnalyticCases) {

            hasSystemIndexPermission = mainActivity.hasPermissionSystem
            hasCustomIndexPermission = mainActivity.hasPermissionMarks
            hasAnalyticsIndexPermission = mainActivity.hasPermissionAnalyticCases
        }

        // An existing page instance is kept across resumes while its permission holds, and dropped
        // once the permission is gone.
        if (hasSystemIndexPermission) {
            if (fragmentSystem == null) {
                fragmentSystem = EventsSystemFragment()
            }
        } else fragmentSystem = null

        if (hasCustomIndexPermission) {
            if (fragmentCustom == null) {
                fragmentCustom = EventsCustomFragment()
            }
        } else fragmentCustom = null

        if (hasAnalyticsIndexPermission) {
            if (fragmentAnalytics == null) {
                fragmentAnalytics = EventsAnalyticsFragment()
            }
        } else fragmentAnalytics = null

        setupViewPagerAdapter()
    }

    private fun setupViewPagerAdapter() {
        // Uses childFragmentManager, so the pages are nested in this fragment. A new adapter is
        // built on every call.
        val adapter = CustomFragmentStatePagerAdapter(childFragmentManager)
        var countPages = 0
        if (hasSystemIndexPermission) {
            countPages++
            adapter.addFragment(fragmentSystem!!, getStringForLayoutByKey("system_marks"))
        }
        if (hasCustomIndexPermission) {
            countPages++
            adapter.addFragment(fragmentCustom!!, getStringForLayoutByKey("users_marks"))
        }
        if (hasAnalyticsIndexPermission) {
            countPages++
            adapter.addFragment(fragmentAnalytics!!, getStringForLayoutByKey("analytics_marks"))
        }

        viewPagerAdapter = adapter

        // With no permitted page, the pager and tabs are left untouched.
        if (countPages != 0) {
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
            // Setting the limit to the page count keeps every page alive instead of recreating it
            // on swipe.
            requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = countPages
            modelData?.let {
                // Starting tab when opened for a camera. With 3 pages, index 1 is the custom page.
                // With 2 pages, the custom page opens when present, otherwise the system page:
                // system and analytics gives 0 (system), custom and analytics gives 0 (custom),
                // system and custom gives 1 (custom). With one page, the default stays.
                when (countPages) {
                    3 -> requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                    2 -> {
                        if (fragmentSystem == null && fragmentCustom != null
                            || (fragmentSystem != null && fragmentCustom == null)) {
                            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                        } else {
                            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                        }
                    }
                }
            }
            // Tab titles come from the titles passed to addFragment.
            requireView().findViewById<TabLayout>(R.id.tabsViewPager).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        }
    }

    fun refreshFragments() {
        fragmentSystem?.onRefresh()
        fragmentCustom?.onRefresh()
        fragmentAnalytics?.onRefresh()
    }

    /**
     * Drops page and adapter references so they are not held past the fragment's life.
     */
    override fun onDestroy() {
        super.onDestroy()
        modelData = null
        fragmentSystem = null
        fragmentCustom = null
        fragmentAnalytics = null
        viewPagerAdapter = null
    }
}
