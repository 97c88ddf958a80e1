/*
 * Shows the favorite cameras held by baseActivity.camerasFavorite in two RecyclerViews: rv_list_f
 * with a CamerasListAdapter and rv_grid_f with a CamerasGridAdapter, with prefs.needTiles choosing
 * between them. onViewCreated injects dependencies, wires the theme and save buttons, then
 * subscribes to camerasFavorite for full rebuilds and to camerasFavoriteUpdate for single-item
 * patches; both subscriptions sit in compositeDisposable until onDestroyView clears them. When
 * mainActivity.isWidgetScreen is set, the same screen serves widget setup with a light/dark
 * choice, and an item click hands the camera and isLightTheme to cameraWidgetActivity. Scroll
 * state is saved to mainActivity by the callback passed to showCheckWifiDialog and restored on the
 * next non-empty favorites emission.
 */
package by.pribevia.cctv.ui.cameras.types

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ChildUpdateModelData
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.childadaptergrid.CamerasGridAdapter
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.getInch
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isGoneAnim
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 *
 * This fragment made to show favorite cameras only.
 *
 * */
class FavoriteCamerasFragment : BaseFragment(), CamerasListAdapter.Listener, CamerasGridAdapter.Listener {

    /**
     * Filled by App.appComponent?.inject(this) in onViewCreated; if appComponent is null the field
     * stays uninitialised and reading it throws.
     */
    @Inject
    lateinit var localManager: LocalManager

    /**
     * Both adapters are rebuilt together by createListCameras and createGridCameras; the update
     * stream patches items in place only while both are non-null, and otherwise falls back to a
     * full rebuild.
     */
    var listAdapter: CamerasListAdapter? = null
    var gridAdapter: CamerasGridAdapter? = null
    /**
     * Starts as true; newInstance may overwrite it with the Boolean from its Pair, setTheme
     * changes it on button taps, and onItemClick passes the current value to saveWidget.
     */
    private var isLightTheme = true
    /**
     * Holds both stream subscriptions; clear() in onDestroyView disposes them but keeps the
     * container usable for the subscriptions made when the view is created again.
     */
    var compositeDisposable = CompositeDisposable()
    /**
     * Only checked for null: a camera passed to newInstance makes onViewCreated apply isLightTheme
     * to the theme buttons.
     */
    private var camera: VideocontrolCamera? = null

    /**
     * Returns the fragment's current view when one is still attached instead of inflating
     * fragment_cameras_favorite again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (view == null)
            inflater.inflate(R.layout.fragment_cameras_favorite, container, false)
        else
            view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //init dagger component
        App.appComponent?.inject(this)

        // isExternalBrand picks the empty-screen illustration: icon_empty_screen_nsc when it
        // returns false, icon_empty_screen when true.
        if (!isExternalBrand())
            requireView().findViewById<ImageView>(by.pribevia.cctv.R.id.empty_picture)?.setImageDrawable(ContextCompat.getDrawable(requireContext(), by.pribevia.cctv.R.drawable.icon_empty_screen_nsc))
        else
            requireView().findViewById<ImageView>(by.pribevia.cctv.R.id.empty_picture)?.setImageDrawable(ContextCompat.getDrawable(requireContext(), by.pribevia.cctv.R.drawable.icon_empty_screen))

        // The theme buttons only update the selection UI and isLightTheme; the value reaches the
        // widget only when an item click passes it to saveWidget.
        requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsLightTheme)?.setSafeOnClickListener { setTheme(true) }
        requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsDarkTheme)?.setSafeOnClickListener { setTheme(false) }
        requireView().findViewById<FrameLayout>(by.pribevia.cctv.R.id.widgetCameraSettingsSaveButton)?.setSafeOnClickListener { mainActivity.onBackPressed() }

        //subscribe on list and grid update
        subscribeOnCameraFavorite()

        //update list one more time when activity starts (only for widget)
        if (mainActivity.isWidgetScreen) {
            (parentFragment as? CamerasFragment)?.presenter?.getFavorite(requireContext())
        }

        //switch on passed theme
        if (camera != null)
            // Without a camera from newInstance the buttons keep their layout drawables, while
            // isLightTheme still defaults to true for saveWidget.
            setTheme(isLightTheme)
    }


    /**
     * The two buttons mirror each other: for isLight true the light button gets
     * bg_widget_light_selected, icon_check_on_nsc and no filter, and the dark button gets
     * bg_widget_dark_not_selected, icon_check_off and a gray_text MULTIPLY filter; false swaps
     * these.
     */
    private fun setTheme(isLight: Boolean) {
        isLightTheme = isLight
        requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsLightTheme)?.background =
                ContextCompat.getDrawable(requireContext(), if (isLight) by.pribevia.cctv.R.drawable.bg_widget_light_selected else by.pribevia.cctv.R.drawable.bg_widget_light_not_selected)
        requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsLightTheme)
                ?.findViewById<ImageView>(by.pribevia.cctv.R.id.widgetCameraCheckLight)
                ?.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                        if (isLight) {
                            by.pribevia.cctv.R.drawable.icon_check_on_nsc
                        } else {
                            by.pribevia.cctv.R.drawable.icon_check_off
                        }))
        // The filter is cleared explicitly on the selected check because a gray filter set by an
        // earlier call would otherwise stay on the ImageView.
        if (isLight) {
            requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsLightTheme)
                    ?.findViewById<ImageView>(by.pribevia.cctv.R.id.widgetCameraCheckLight)
                    ?.colorFilter = null
        } else {
            requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsLightTheme)
                    ?.findViewById<ImageView>(by.pribevia.cctv.R.id.widgetCameraCheckLight)
                    ?.setColorFilter(ContextCompat.getColor(requireContext(), by.pribevia.cctv.R.color.gray_text), android.graphics.PorterDuff.Mode.MULTIPLY)
        }

        requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsDarkTheme)?.background =
                ContextCompat.getDrawable(requireContext(),
                        if (isLight) by.pribevia.cctv.R.drawable.bg_widget_dark_not_selected
                        else by.pribevia.cctv.R.drawable.bg_widget_dark_selected)
        requireView().findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsDarkTheme)
                ?.findViewById<ImageView>(by.pribevia.cctv.R.id.widgetCameraCheckDark)
                ?.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                        if (isLight) {
                            by.pribevia.cctv.R.drawable.icon_check_off
                        } else {
                            by.pribevia.cctv.R.drawable.icon_check_on_nsc
                        }))
        if (isLight) {
            requireView()
                    .findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsDarkTheme)
                    ?.findViewById<ImageView>(by.pribevia.cctv.R.id.widgetCameraCheckDark)
                    ?.setColorFilter(ContextCompat.getColor(requireContext(), by.pribevia.cctv.R.color.gray_text), android.graphics.PorterDuff.Mode.MULTIPLY)
        } else {
            requireView()
                    .findViewById<View>(by.pribevia.cctv.R.id.widgetCameraSettingsDarkTheme)
                    ?.findViewById<ImageView>(by.pribevia.cctv.R.id.widgetCameraCheckDark)
                    ?.colorFilter = null
        }
    }

    /**
     * camerasFavorite emits the whole list and drives layout and full rebuilds, while
     * camerasFavoriteUpdate emits one ChildUpdateModelData for patches; errors are only printed,
     * and in RxJava an error ends that subscription.
     */
    private fun subscribeOnCameraFavorite() {
        baseActivity.camerasFavorite.obsMain().subscribe({
            if (it != null && it.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(by.pribevia.cctv.R.id.empty_screen)?.isGone(true)
                if (mainActivity.isWidgetScreen) {
                    requireView().findViewById<FrameLayout>(by.pribevia.cctv.R.id.widgetCameraSettings).isGone(false)
                    requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.isGone(false)
                } else {
                    changeToListOrGrid()
                }
                // Rebuilds both adapters when either is missing, either RecyclerView has no
                // adapter (as after onDestroyView), or the count changed: with 4 items shown, a
                // 5-item emission gives 5 != 4 and triggers both rebuilds. A same-size list is
                // rebuilt only when mainActivity.hasFavoriteCamerasPushes is set, and the flag is
                // reset so the next equal-size emission keeps the existing adapters.
                if (listAdapter == null
                        || gridAdapter == null
                        || requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.adapter == null
                        || requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.adapter == null
                        || it.size != listAdapter?.itemCount) {
                    createListCameras(it)
                    createGridCameras(it)
                } else if (mainActivity.hasFavoriteCamerasPushes) {
                    createListCameras(it)
                    createGridCameras(it)
                    mainActivity.hasFavoriteCamerasPushes = false
                }
                // Runs on every non-empty emission but does nothing unless saveRecyclerState
                // raised needRestoreFavorite.
                restoreRecyclerState()
            } else if (mainActivity.isWidgetScreen) {
                // In widget mode with no favorites, isGone(true) goes to the settings panel and
                // the list, and isGone(false) to the widget empty message and the save button.
                requireView().findViewById<FrameLayout>(by.pribevia.cctv.R.id.widgetCameraSettings)?.isGone(true)
                requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.isGone(true)
                requireView().findViewById<LinearLayout>(by.pribevia.cctv.R.id.widgetCameraSettingsEmpty)?.isGone(false)
                requireView().findViewById<FrameLayout>(by.pribevia.cctv.R.id.widgetCameraSettingsSaveButton)?.isGone(false)
            } else {
                // Outside widget mode both RecyclerViews get isGone(true) and empty_screen gets
                // the localized "empty_favorite_mes" text.
                requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.isGone(true)
                requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.isGone(true)
                requireView().findViewById<LocalizedTextView>(by.pribevia.cctv.R.id.empty_mes)?.setText(getStringForLayoutByKey("empty_favorite_mes"))
                requireView().findViewById<LinearLayout>(by.pribevia.cctv.R.id.empty_screen)?.isGone(false)
            }
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)

        baseActivity.camerasFavoriteUpdate.obsMain().subscribe({
            // A patch needs both adapters because updateListAndGrid edits both at the same
            // position; if either is missing or the update is null, both are rebuilt from the
            // latest camerasFavorite value instead.
            if (it != null && this.listAdapter != null && this.gridAdapter != null) {
                updateListAndGrid(it)
            } else {
                val list = baseActivity.camerasFavorite.value
                if (list != null) {
                    createListCameras(list)
                    createGridCameras(list)
                }
            }
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)
    }

    /**
     * prefs.needTiles picks the RecyclerView that gets isGoneAnim(false): the grid when true, the
     * list when false; the other gets isGoneAnim(true).
     */
    fun changeToListOrGrid() {
        if (prefs.needTiles) {
            requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.isGoneAnim(true)
            requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.isGoneAnim(false)
        } else {
            requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.isGoneAnim(true)
            requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.isGoneAnim(false)
        }
    }

    /**
     * Applies one change to both adapter lists at data.position, which relies on both lists
     * keeping the same order, as they do after being copied from the same source list. Any other
     * action string is ignored.
     */
    private fun updateListAndGrid(data: ChildUpdateModelData) {
        when (data.action) {
            "UPDATE_DELETE_FAVORITE" -> {
                // When needTiles is true the list adapter is refreshed with notifyDataSetChanged
                // and the grid adapter gets item notifications; when false it is the reverse.
                // Removing position 2 from 6 items leaves 5, so notifyItemRangeChanged(2, 3)
                // rebinds the shifted rows 2 to 4.
                listAdapter?.list?.let { list ->
                    list.removeAt(data.position)
                    if (prefs.needTiles) {
                        listAdapter?.notifyDataSetChanged()
                    } else {
                        listAdapter?.notifyItemRemoved(data.position)
                        listAdapter?.notifyItemRangeChanged(data.position, list.size - data.position)
                    }
                }
                gridAdapter?.list?.let { list ->
                    list.removeAt(data.position)
                    if (prefs.needTiles) {
                        gridAdapter?.notifyItemRemoved(data.position)
                        gridAdapter?.notifyItemRangeChanged(data.position, list.size - data.position)
                    } else {
                        gridAdapter?.notifyDataSetChanged()
                    }
                }
            }
            "UPDATE_ADD_FAVORITE" -> {
                // The camera is appended at the end of each list but the insertion is notified at
                // data.position, so data.position must equal the previous size, e.g. 3 when 3
                // cameras were shown.
                listAdapter?.list?.let { list ->
                    list.add(data.camera)
                    listAdapter?.notifyItemInserted(data.position)
                }
                gridAdapter?.list?.let { list ->
                    list.add(data.camera)
                    gridAdapter?.notifyItemInserted(data.position)
                }
            }
            "UPDATE_RENAME_CAMERA" -> {
                // Only the name is copied onto the camera already in the list, and
                // "UPDATE_RENAME_CAMERA" is passed as the change payload to notifyItemChanged.
                listAdapter?.list?.let { list ->
                    list[data.position].name = data.camera.name
                    listAdapter?.notifyItemChanged(data.position, "UPDATE_RENAME_CAMERA")
                }
                gridAdapter?.list?.let { list ->
                    list[data.position].name = data.camera.name
                    gridAdapter?.notifyItemChanged(data.position, "UPDATE_RENAME_CAMERA")
                }
            }
        }
    }

    /**
     * Each adapter gets its own ArrayList copy, so the removals and additions in updateListAndGrid
     * change the adapters' lists and not the list held by baseActivity.camerasFavorite.
     */
    private fun createListCameras(list: ArrayList<VideocontrolCamera>) {
        this.listAdapter = CamerasListAdapter(ArrayList(list), this, baseActivity)
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.adapter = listAdapter
    }

    private fun createGridCameras(list: ArrayList<VideocontrolCamera>) {
        // A getInch result above 7 gives 3 columns, anything else 2; e.g. 8 gives 3 and exactly 7
        // gives 2. The same count goes to the adapter and to the GridLayoutManager.
        val spanCount = if (getInch(baseActivity) > 7) 3 else 2
        this.gridAdapter = CamerasGridAdapter(ArrayList(list), this, baseActivity, spanCount)
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.layoutManager = GridLayoutManager(activity, spanCount)
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.adapter = gridAdapter
    }

    /**
     * In widget mode a click saves the widget with the clicked camera and the current
     * isLightTheme; otherwise showCheckWifiDialog gets a callback that runs saveRecyclerState.
     */
    override fun onItemClick(list: ArrayList<VideocontrolCamera>, position: Int) {
        if (baseActivity.isWidgetScreen) {
            cameraWidgetActivity?.saveWidget(list[position], isLightTheme)
        } else {
            showCheckWifiDialog(mainActivity, list, position) { saveRecyclerState() }
        }
    }

    /**
     * Stores the layout manager state of the view that needTiles selects into
     * mainActivity.savedRecyclerState and raises needRestoreFavorite for restoreRecyclerState. The
     * casts expect the managers set by createListCameras and createGridCameras.
     */
    fun saveRecyclerState() {
        if (prefs.needTiles) {
            mainActivity.savedRecyclerState = (requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.layoutManager as GridLayoutManager).onSaveInstanceState()
        } else {
            mainActivity.savedRecyclerState = (requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.layoutManager as LinearLayoutManager).onSaveInstanceState()
        }
        baseActivity.needRestoreFavorite = true
    }

    /**
     * Restores only when the flag is set and a state exists, into the RecyclerView the current
     * needTiles selects, then clears both so the restore happens once. Any exception is swallowed;
     * if it is thrown before the reset, the flag and state stay for the next emission.
     */
    private fun restoreRecyclerState() {
        try {
            if (baseActivity.needRestoreFavorite && mainActivity.savedRecyclerState != null) {
                if (prefs.needTiles) {
                    requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.layoutManager?.onRestoreInstanceState(mainActivity.savedRecyclerState)
                } else {
                    requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.layoutManager?.onRestoreInstanceState(mainActivity.savedRecyclerState)
                }
                mainActivity.savedRecyclerState = null
                baseActivity.needRestoreFavorite = false
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The options tap opens mainActivity's bottom sheet for that camera.
     */
    override fun onOptionClick(camera: VideocontrolCamera) {
        mainActivity.showHideBottomSheet(true, camera)
    }

    /**
     * Detaching the adapters leaves the RecyclerViews without one, so the check in
     * subscribeOnCameraFavorite creates fresh adapters when the view is built again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_list_f)?.adapter = null
        requireView().findViewById<RecyclerView>(by.pribevia.cctv.R.id.rv_grid_f)?.adapter = null
        compositeDisposable.clear()
    }

    companion object {
        /**
         * Accepts an untyped argument: a Pair of camera and Boolean sets camera and isLightTheme,
         * and null keeps the defaults. Any argument that does not match throws ClassCastException
         * inside the try, which is printed, keeping whatever fields were assigned before it.
         */
        @JvmStatic
        fun newInstance(data: Any?) = FavoriteCamerasFragment().apply {
            try {
                data?.let {
                    it as Pair<VideocontrolCamera, Boolean>
                    camera = it.first
                    isLightTheme = it.second
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
