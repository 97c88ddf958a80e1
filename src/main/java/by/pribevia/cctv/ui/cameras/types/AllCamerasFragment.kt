/*
 * Shows the whole tree of camera groups in a RecyclerView backed by CamerasParentAdapter, or an
 * empty-screen block when there is nothing to show. After the view is created it picks the
 * empty-screen image by brand and subscribes to two activity streams. camerasAll rebuilds the
 * adapter when needed, and camerasAllUpdate patches a single group or camera in place. When a
 * camera is clicked, saveParentState stores the scroll state and the opened group in the activity,
 * and the next list emission restores them once. The subscriptions live in compositeDisposable and
 * are cleared in onDestroyView.
 */
package by.pribevia.cctv.ui.cameras.types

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ParentUpdateModelData
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.cameras.parentadapter.CamerasParentAdapter
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.collapseAlpha
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isGoneAnim
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 *  В этом фрагменте отображается вся структура доступных камер.
 */
private const val EMPTY_ALL_MES = "empty_all_mes"

class AllCamerasFragment : BaseFragment() {

    @Inject
    lateinit var localManager: LocalManager

    /**
     * Recreated by createListCamerasGroup and set to null in onDestroyView, so a null value makes
     * the next camerasAll emission build a fresh adapter.
     */
    var parentAdapter: CamerasParentAdapter? = null

    /**
     * clear() rather than dispose() is used on teardown, so the same container can take new
     * subscriptions when the view is created again.
     */
    var compositeDisposable = CompositeDisposable()



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reuses the view the fragment already holds; otherwise it inflates the layout without
        // attaching it to the container.
        return view ?: inflater.inflate(
            R.layout.fragment_cameras_all,
            container,
            false
        )
    }


    // Будет отображаться при отсутствии данных
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        App.appComponent?.inject(this)

        // Only the empty-screen picture depends on the brand; the rest of the setup is the same
        // for both branches.
        if (!isExternalBrand()) {
            this.view?.findViewById<ImageView>(R.id.empty_picture)
                ?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.icon_empty_screen_nsc
                    )
                )
        } else {
            this.view?.findViewById<ImageView>(R.id.empty_picture)
                ?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.icon_empty_screen
                    )
                )
        }
        subscribeOnCameraTree()
    }

    private fun subscribeOnCameraTree() {
        // Each non-empty emission rebuilds the list unless the adapter is already attached with
        // the same item count. For example, with 5 groups shown, a 5-group emission rebuilds only
        // if a push arrived, while a 6-group emission always rebuilds.
        baseActivity.camerasAll.obsMain().subscribe({ camerasAll ->
            if (!camerasAll.isNullOrEmpty()) {
                view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.isGone(false)
                view?.findViewById<LinearLayout>(R.id.empty_screen)?.isGone(true)
                if (parentAdapter != null) {
                    if (view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.adapter != null) {
                        if (camerasAll.size == parentAdapter!!.itemCount) {

                            if (mainActivity.hasAllCamerasPushes) {
                                // пришёл пуш - пересоздаём список
                                createListCamerasGroup(camerasAll)
                                // Resetting the flag keeps later same-size emissions from
                                // rebuilding the list again.
                                mainActivity.hasAllCamerasPushes = false
                            }
                        } else {
                            createListCamerasGroup(camerasAll)

                        }
                    } else {
                        createListCamerasGroup(camerasAll)

                    }
                } else {
                    createListCamerasGroup(camerasAll)
                }
                // This runs after every non-empty emission, rebuilt or not, but it acts only while
                // a restore is pending.
                restoreParentState()
            } else {
                // A null or empty tree hides the list and shows the localized empty message
                // instead.
                view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.isGone(true)
                view?.findViewById<LocalizedTextView>(R.id.empty_mes)?.setText(
                    getStringForLayoutByKey(EMPTY_ALL_MES)
                )
                view?.findViewById<LinearLayout>(R.id.empty_screen)?.isGone(false)
            }
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)

        // A non-null payload with a live adapter is applied in place. Otherwise the list is
        // rebuilt from the current camerasAll value, and nothing happens if that value is null.
        baseActivity.camerasAllUpdate.obsMain().subscribe({
            if (it != null && parentAdapter != null) {
                updateListAndGrid(it)
            } else {
                val camerasTreeHash = baseActivity.camerasAll.value as ArrayList<VideocontrolChildCamera>?
                if (camerasTreeHash != null) {
                    createListCamerasGroup(camerasTreeHash)
                }
            }
        }, {

            it.printStackTrace()
        }).addTo(compositeDisposable)
    }


    /**
     * Nothing changes unless a group is currently opened. If the update belongs to another group,
     * for example updated group 3 while group 1 is open, the entry at index 3 is replaced by
     * data.child and the list is resubmitted. If it belongs to the open group, only the camera's
     * favorite flag and name are copied, and data is passed as the change payload.
     */
    private fun updateListAndGrid(data: ParentUpdateModelData) {
        val parentPosition = data.parentPosition
        val childPosition = data.childPosition

        parentAdapter?.currentList()?.let { parentList ->
            parentAdapter?.currentClickedPosition?.let { clickedPosition ->
                if (clickedPosition != parentPosition) {
                    // если не тот узел был обновлен
                    parentList[parentPosition] = data.child // просто обновляем
                    parentAdapter?.submitList(parentList)
                } else {

                    val innerList = parentList[parentPosition].cameras

                    if (innerList != null) {
                        // Relies on childPosition being a valid index in the open group's camera
                        // list.
                        innerList[childPosition].also { childCamera ->
                            childCamera.is_favorite = data.camera.is_favorite
                            childCamera.name = data.camera.name
                        }
                        parentAdapter?.notifyItemChanged(parentPosition, data)
                    }
                }
            }
        }
    }


    private fun createListCamerasGroup(camerasTree: ArrayList<VideocontrolChildCamera>) {
        // A pending restore passes the saved group position to the new adapter, which otherwise
        // gets null.
        val clickedPos = when {
            baseActivity.needRestoreAll -> baseActivity.clickedParentPosition
            else -> null
        }
        parentAdapter = CamerasParentAdapter(mainActivity, clickedPos)
        parentAdapter?.submitList(camerasTree)
        parentAdapter?.onClickItem = { camera, adapterPos ->

            showCheckWifiDialog(mainActivity, camera, adapterPos) {
                // Runs as the dialog's callback, so the state is saved just before the player is
                // opened.
                saveParentState()
            }
        }

        parentAdapter?.onClickOption = {
            mainActivity.showHideBottomSheet(true, it)
        }
        view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.run {
            // Keeps at most one recycled view of type 0 in the pool.
            recycledViewPool.setMaxRecycledViews(0, 1)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = parentAdapter
        }
    }

    // После перехода в плеер сохраняем состояние
    fun saveParentState() {
        // The cast depends on the LinearLayoutManager that createListCamerasGroup installs.
        mainActivity.savedRecyclerState =
            (view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.layoutManager as LinearLayoutManager).onSaveInstanceState()
        baseActivity.apply {
            needRestoreAll = true
            // Stores the adapter's last clicked group, so createListCamerasGroup can hand it to
            // the next adapter.
            clickedParentPosition = parentAdapter?.lastClickedPosition
        }
    }

    private fun restoreParentState() {
        try {
            // Restores once: the saved state and the flags are cleared only after
            // onRestoreInstanceState returns. If it throws, they stay set and the next emission
            // tries again.
            if (baseActivity.needRestoreAll && mainActivity.savedRecyclerState != null) {
                view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.layoutManager?.onRestoreInstanceState(
                    mainActivity.savedRecyclerState
                )
                mainActivity.savedRecyclerState = null
                baseActivity.apply {
                    needRestoreAll = false
                    clickedParentPosition = null
                }
            }
        } catch (e: Exception) {
        }
    }

    // Для слежением за группами
    fun hideLastElement() {
        (parentAdapter?.lastChildFrameLayout as FrameLayout).apply {
            // Hides the open group's frame only if it is visible. It starts the fade first and
            // sets it gone after 200 ms, so the animation can finish.
            if (visibility == View.VISIBLE) {
                collapseAlpha()
                Handler(Looper.getMainLooper()).postDelayed({ isGone(true) }, 200)
            }
        }
    }

    // Скролл наверх по нажатию на элемент
    fun scrollRecyclerTop(position: Int) {
        val smoothScroller: RecyclerView.SmoothScroller = object :
            LinearSmoothScroller(context) {

            override fun getVerticalSnapPreference(): Int {
                // SNAP_TO_START lines the target item up with the top of the list.
                return SNAP_TO_START
            }
        }
        smoothScroller.targetPosition = position
        view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.layoutManager?.startSmoothScroll(
            smoothScroller
        )
    }


    // Для успешной смены отображения у открытой группы
    fun changeToListOrGrid() {
        // Acts only while a group is open and its frame is visible. prefs.needTiles shows the grid
        // and hides the list, otherwise the reverse.
        parentAdapter?.currentClickedPosition?.let {
            val lastLayout = parentAdapter?.lastChildFrameLayout as FrameLayout
            lastLayout.apply {
                if (visibility == View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.rv_list_inner).also { rvList ->
                        findViewById<RecyclerView>(R.id.rv_grid_inner).also { rvGrid ->
                            if (prefs.needTiles) {
                                rvList.isGoneAnim(true)
                                rvGrid.isGoneAnim(false)
                            } else {
                                rvGrid.isGoneAnim(true)
                                rvList.isGoneAnim(false)

                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next subscription build a fresh one. Clearing the
        // disposables stops later emissions from touching the old view.
        parentAdapter = null
        view?.findViewById<RecyclerView>(R.id.rv_list_group_all)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.rv_list_inner)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.rv_grid_inner)?.adapter = null
        compositeDisposable.clear()

    }


}
