/*
 * Hosts three camera tabs (favorites, all cameras, groups) in a ViewPager and relays presenter
 * results to them. onViewCreated injects and attaches the presenter, then builds the child
 * fragments and adapter once per instance. On that first build it starts every load through
 * getAllCameras. The presenter answers through the show and update callbacks, which pass the data
 * on and advance paging counters kept on baseActivity. The selected tab is tracked in
 * currentPagerPage, saved to prefs in onStop and restored in onResume, except on the widget
 * screen, which always uses tab 0.
 */
package by.pribevia.cctv.ui.cameras

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.cameras.types.AllCamerasFragment
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment
import by.pribevia.cctv.ui.cameras.types.GroupsCamerasFragment
import by.pribevia.cctv.ui.custom.CustomFragmentStatePagerAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.triggerRebirth

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolLinks

import java.util.ArrayList

import javax.inject.Inject

import kotlin.UninitializedPropertyAccessException

import kotlinx.android.synthetic.main.fragment_cameras.*

import logcat.logcat

class CamerasFragment : BaseFragment(), CamerasContract.View,
    Orderable {

    /**
     * Fixed order value required by the Orderable interface.
     */
    override val order: Int = 2

    @Inject
    lateinit var presenter: CamerasContract.Presenter
    /**
     * Child tabs are kept across view recreation, so the null checks in onViewCreated reuse them
     * instead of building new ones.
     */
    var fragmentGroup: GroupsCamerasFragment? = null
    var fragmentAll: AllCamerasFragment? = null
    var fragmentFavorite: FavoriteCamerasFragment? = null
    /**
     * Index of the selected tab: 0 is favorites, 1 is all cameras and 2 is groups, matching the
     * order in which the adapter adds them.
     */
    private var currentPagerPage = 0
    private var viewPagerAdapter: CustomFragmentStatePagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Returns the view left from an earlier creation if the fragment still holds one, so the
        // layout and its pager survive; only the first call inflates.
        return when (val initialView = view) {
            null -> return inflater.inflate(
                R.layout.fragment_cameras,
                container,
                false
            )
            else -> initialView
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before attachView, because reading the lateinit presenter before it
        // is set throws UninitializedPropertyAccessException.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        if (!mainActivity.isWidgetScreen) {
            mainActivity.findViewById<BottomNavigationView?>(R.id.navigation)?.isGone(false)
            mainActivity.findViewById<View?>(R.id.id_view_search)?.isGone(false)
        }
        // Each use of requireActivity is guarded first, because requireActivity throws when the
        // fragment is not attached.
        if (activity != null
            && !requireActivity().isDestroyed
            && !requireActivity().isFinishing
            && requireActivity() is MainActivity
        ) {
            changeStatusBarByKey(requireActivity(), "KEY_HIDDEN")
        }
        if (activity is MainActivity) {
            mainActivity.showTitleScreen(false)
        }

        if (fragmentGroup == null) {
            fragmentGroup = GroupsCamerasFragment()
        }
        if (fragmentAll == null) {
            fragmentAll = AllCamerasFragment()
        }
        if (fragmentFavorite == null) {
            fragmentFavorite = FavoriteCamerasFragment()
        }

        // The adapter is null only on this instance's first view creation, so the three loads
        // start once; later recreations reuse the adapter and the data already loaded.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CustomFragmentStatePagerAdapter(childFragmentManager).apply {
                // The add order fixes the tab positions (favorites 0, all 1, groups 2), and
                // PageChangeListener and showOrHideProgressBar rely on these positions.
                addFragment(fragmentFavorite!!, getStringForLayoutByKey("favorite"))
                addFragment(fragmentAll!!, getStringForLayoutByKey("all_cameras"))
                addFragment(fragmentGroup!!, getStringForLayoutByKey("group_cameras"))
            }
            getAllCameras()
        }

        viewPager.adapter = viewPagerAdapter
        tabsViewPager.setupWithViewPager(viewPager)
        // A limit of 3 with three pages keeps every tab fragment alive, so lists loaded once are
        // not dropped when the user switches tabs.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(PageChangeListener())
    }

    /**
     * Requests the tree, favorites and groups from the presenter; the results come back through
     * showAllTreeCameras, showFavoriteCameras and showGroupsCameras.
     */
    fun getAllCameras() {
        try {
            presenter.getTree(requireContext())
            presenter.getFavorite(requireContext())
            getGroups()
            mainActivity.needLoadEventCustomAfterChangeSort = true
            mainActivity.canGetSavedCameraEventsCustom = false
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
            triggerRebirth(mainActivity, false)
        }
    }

    fun setFavoriteAdaptersToNull() {
        fragmentFavorite?.listAdapter = null
        fragmentFavorite?.gridAdapter = null
    }

    fun setAllListAdapterToNull() {
            fragmentAll?.parentAdapter = null
    }

    fun setGroupListAdapterToNull() {
                fragmentGroup?.parentAdapter = null
          }

    /**
     * Resets both group page counters to 1 before asking for the first page, so a reload starts
     * paging from the beginning. showGroupsCameras then raises nextLoadPageGroup while links
     * report a next page.
     */
    fun getGroups() {
        baseActivity.nextLoadPageGroup = 1
        baseActivity.currentLoadPageGroup = 1
        presenter.getGroups(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // Runs one second later, when the fragment may already be detached or hidden, so the
        // attachment and visibility checks are repeated inside.
        Handler(Looper.getMainLooper()).postDelayed({
            if (activity != null
                && !requireActivity().isDestroyed
                && !requireActivity().isFinishing
                && requireActivity() is MainActivity
                && isVisible
                && !mainActivity.isWidgetScreen
            ) {
                mainActivity.findViewById<BottomNavigationView?>(R.id.navigation)?.isGone(false)
                mainActivity.findViewById<View?>(R.id.id_view_search)?.isGone(false)
            }
        }, 1000)
        mainActivity.upSessionForRateApp()
        // The widget screen always opens on the favorites tab, and onStop does not overwrite the
        // saved position while on it.
        if (mainActivity.isWidgetScreen) {
            viewPager.currentItem = 0
        } else {
            viewPager.currentItem = prefs.savedPagerPosition
        }

        // A second delayed pass that shows only the bottom navigation; any exception thrown inside
        // it is caught and discarded.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                if (activity != null
                    && !requireActivity().isDestroyed
                    && !requireActivity().isFinishing
                    && requireActivity() is MainActivity
                    && isVisible && !mainActivity.isWidgetScreen
                ) {
                    mainActivity.findViewById<BottomNavigationView?>(R.id.navigation)?.isGone(false)
                }
            } catch (e: Exception) {
                e.message
            }
        }, 1000)
    }

    override fun showGroupsCameras(
        cameras: ArrayList<VideocontrolChildCamera>,
        links: VideocontrolLinks
    ) {

        setGroups(cameras)
        // Example: loading the first page with links.next set moves nextLoadPageGroup from 1 to 2,
        // while a null next leaves the counter where it is.
        if (links.next != null) {
            baseActivity.nextLoadPageGroup++
        }
    }

    override fun showFavoriteCameras(cameras: ArrayList<VideocontrolCamera>) {
        setFavorite(cameras)
    }

    override fun updateAllCameras(cameras: ArrayList<VideocontrolCamera>) {
        setCamerasAll(cameras)
        prefs.needUpdateIntercomsForCurrentSession = true
    }

    override fun showMarksAll(marksAll: ArrayList<VideocontrolEvent>, links: VideocontrolLinks) {
        setMarksAll(marksAll, true)
        if (links.next != null) {
            // Same paging rule as the groups: the marks counter advances only while links.next is
            // present.
            baseActivity.nextLoadPageMarks++
        }
    }

    override fun showAllTreeCameras(cameras: ArrayList<VideocontrolChildCamera>) {
        setAllTreeCameras(cameras)
        if (mainActivity.needShowMissedCall) {
            mainActivity.showMissedCallCamera()
        }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        val x1 = activity != null && !requireActivity().isDestroyed
                && !requireActivity().isFinishing
                && requireActivity() is MainActivity
        // x1 and x2 only feed the log; the branch below recomputes the same conditions.
        val x2 = screenNumber == currentPagerPage
        if (activity != null && !requireActivity().isDestroyed
            && !requireActivity().isFinishing
            && requireActivity() is MainActivity
        ) {
            // Only the visible tab's load controls the shared loading frame. For example, with
            // currentPagerPage 1 and screenNumber 2, the frame is hidden even when show is true.
            if (screenNumber == currentPagerPage) {
                mainActivity.findViewById<FrameLayout?>(R.id.frame_loading)?.isGone(!show)
            } else {
                mainActivity.findViewById<FrameLayout?>(R.id.frame_loading)?.isGone(true)
            }
        }
        logcat {
            "showOrHideProgressBar x1 = $x1 x2 = $x2"
        }
        logcat { "currentPagerPage = $currentPagerPage screenNumber = $screenNumber" }
    }

    override fun showToast(text: String) {
        if (activity != null && !requireActivity().isDestroyed
            && !requireActivity().isFinishing && requireActivity() is MainActivity
        ) {
            showToast(text, mainActivity)
        }
    }


    inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            FirebaseAnalyticsManager.logEvent(
                null,
                when (position) {
                    // Analytics names follow the tab order; position 0 and any other value fall to
                    // the favorites event.
                    1 -> "SHOW_TAB_CAMERAS_ALL"
                    2 -> "SHOW_TAB_CAMERAS_GROUPS"
                    else -> "SHOW_TAB_CAMERAS_FAVORITES"
                }
            )
            // Stores the position for showOrHideProgressBar and onStop, and flags on
            // adapterActions whether favorites (0) or groups (2) is selected; position 1 clears
            // both flags.
            currentPagerPage = position
            baseActivity.adapterActions?.isFavoriteFragment = position == 0
            baseActivity.adapterActions?.isGroupFragment = position == 2
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    override fun onStop() {
        super.onStop()
        if (!mainActivity.isWidgetScreen) {
            // Stores the last selected tab so the next onResume can restore it from
            // prefs.savedPagerPosition.
            prefs.savedPagerPosition = currentPagerPage
        }
    }

    override fun onDestroy() {
        // The presenter is set only in onViewCreated; if the view was never created, reading it
        // here would throw, so detachView and destroy are skipped.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
