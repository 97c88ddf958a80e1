package by.pribevia.cctv.ui.main

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ChildUpdateModelData
import by.pribevia.cctv.data.ParentUpdateModelData
import by.pribevia.cctv.data.SearchUpdateModelData
import by.pribevia.cctv.network.appKeyFull
import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.network.socketUrlFull
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForActivity
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.utils.AppUpdatingManager
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.clearCashGlideOnce
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.ViewUtils
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.StatusResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class MainActivity : BaseActivity(),
    View.OnClickListener,
    MainContract.View,
    ShowCameraControllerCallback {

    companion object

    private lateinit var appUpdatingManager: AppUpdatingManager
    private var camera: VideocontrolCamera? = null
    private var networkStateReceiver: NetworkStateReceiverForActivity? = null

    @Inject
    lateinit var presenter: MainContract.Presenter

    /**
     * A PublishSubject does not replay, so search subscribers that attach later miss earlier
     * events.
     */
    private val camerasSearchUpdate = PublishSubject.create<SearchUpdateModelData>()

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        // Any failure while restyling the bars is swallowed, so the loading frame below is always
        // toggled.
        try {
            (supportFragmentManager.findFragmentById(getContainerID())).run {
                // Player and add-visitor screens are left alone and keep their own status and
                // navigation bar styling.
                if (this !is PlayerFragment && this !is AddVisitorFragment) {
                    if (show) {
                        // Bars are restyled only when showing. Hiding restores the status bar but
                        // leaves the navigation bar gray.
                        changeStatusBarByKey(this@MainActivity, "KEY_EXPANDED")
                        changeNavigationBarByKey(this@MainActivity, "GRAY")
                    } else {
                        changeStatusBarByKey(this@MainActivity, "KEY_HIDDEN")
                    }
                }
            }
        } catch (e: Exception) {
            //ignored
        }
        // The loading frame is hidden when show is false and visible when it is true.
        findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
    }

    override fun showToast(text: String) {
        // Skips the toast once the activity is finishing or destroyed, so it is never shown on a
        // dead window.
        if (!isDestroyed && !isFinishing) {
            showToast(text, this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes permission results only to the fragment currently in the container, and only if
        // it is a screenshot or player screen.
        when (val fr: Any? = supportFragmentManager.run { findFragmentById(getContainerID()) }) {
            is ScreenshotFragment -> fr.onRequestPermission(requestCode, grantResults)
            is PlayerFragment -> fr.onRequestPermission(requestCode, grantResults)
        }
    }

    /**
     * Updates every cached camera list plus the search stream so all tabs reflect the new
     * favorite, then refreshes home-screen widgets for this camera.
     */
    override fun updateFromCreateFavorite(camera: VideocontrolCamera) {
        val camerasList = camerasFavorite.value
        updateCamerasFavoriteList(camerasList, camera, true)
        val cameras = camerasGroups.value
        updateCamerasGroupList(cameras, camera)
        val camerasAllList = camerasAll.value
        updateCamerasAllList(camerasAllList, camera)
        updateSearchList(camera, true)
        val allCamerasList = camerasListAll.value
        updateAllCamerasList(allCamerasList, camera)
        ViewUtils.updateChosenCameraWidgets(applicationContext, camera.id)
    }

    override fun updateFromDeleteFavorite(status: StatusResponse, camera_id: Int) {
        // On an unsuccessful response nothing is changed and no events are sent.
        if (status.isSuccess) {
            updateCamerasFavoriteListById(camerasFavorite.value, camera_id)
            updateCamerasGroupListById(camerasGroups.value, camera_id)
            updateCamerasAllListById(camerasAll.value, camera_id)
            updateSearchListById(camera_id)
            updateAllCamerasListById(camerasListAll.value, camera_id)
            ViewUtils.updateChosenCameraWidgets(applicationContext, camera_id)
        }
    }

    override fun updateFromRenameCamera(camera: VideocontrolCamera) {
        // false marks a rename, so the favorites list is searched by id instead of appended to.
        updateCamerasFavoriteList(camerasFavorite.value, camera, false)
        updateCamerasGroupList(camerasGroups.value, camera)
        updateCamerasAllList(camerasAll.value, camera)
        updateSearchList(camera, false)
        updateAllCamerasList(camerasListAll.value, camera)
        ViewUtils.updateChosenCameraWidgets(applicationContext, camera.id)
    }

    private fun updateCamerasFavoriteList(
        cameras: ArrayList<VideocontrolCamera>?,
        camera: VideocontrolCamera,
        isNewFavorite: Boolean
    ) {
        // A null cache means the list was never loaded, and the update is skipped entirely.
        cameras?.let {
            if (isNewFavorite) {
                // The camera is added before the event is built, so it.size is the size after
                // adding. With three favorites, 4 is sent.
                cameras.add(camera)
                camerasFavoriteUpdate.onNext(
                    ChildUpdateModelData(
                        "UPDATE_ADD_FAVORITE",
                        it.size,
                        camera
                    )
                )
                camerasFavorite.onNext(cameras)
            } else {
                // Index of the current element. It is kept by hand because the loop iterates
                // values. Every camera with a matching id is renamed.
                var position = 0
                for (cameraModel in cameras) {
                    if (cameraModel.id == camera.id) {
                        cameras[position].name = camera.name
                        camerasFavoriteUpdate.onNext(
                            ChildUpdateModelData(
                                "UPDATE_RENAME_CAMERA",
                                position,
                                camera
                            )
                        )
                        camerasFavorite.onNext(cameras)
                    }
                    position += 1
                }
            }
        }
    }

    /**
     * Removes the camera from favorites and emits a delete event with its former index, if it was
     * present.
     */
    private fun updateCamerasFavoriteListById(cameras: ArrayList<VideocontrolCamera>?, id: Int) {
        cameras?.let {
            var position: Int? = null
            var i = 0
            for (camera in cameras) {
                if (camera.id == id) {
                    // Keeps overwriting, so if the id appears more than once, the last match's
                    // index is used.
                    position = i
                }
                i += 1
            }
            position?.let { pos ->
                camerasFavoriteUpdate.onNext(
                    ChildUpdateModelData(
                        "UPDATE_DELETE_FAVORITE",
                        pos,
                        cameras[pos]
                    )
                )
            }
            // Builds a new list without the camera and publishes it. The list that was passed in
            // is left unchanged. The delete event above goes out first and carries the index in
            // the old list.
            cameras.filterTo(ArrayList()) { it.id != id }.run {
                camerasFavorite.onNext(this)
            }
        }
    }

    /**
     * Walks the group tree and syncs name and favorite flag for the given camera, reporting parent
     * and child indexes for each match.
     */
    private fun updateCamerasGroupList(
        cameras: ArrayList<VideocontrolChildCamera>?,
        camera: VideocontrolCamera
    ) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    // A group with a non-empty camera list is treated as a leaf. Otherwise its
                    // children are searched recursively, and the positions reported there are
                    // relative to that nested list.
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == camera.id) {
                                // True when the favorite flag differs, meaning this change is a
                                // favorite toggle. Otherwise it is reported as a rename. The flag
                                // and name are then copied onto the stored model in place.
                                val isFavoriteEquals = cameraModel.is_favorite != camera.is_favorite
                                cameraModel.is_favorite = camera.is_favorite
                                cameraModel.name = camera.name
                                if (isFavoriteEquals) {
                                    camerasGroupsUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_ADD_FAVORITE",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                } else {
                                    camerasGroupsUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_RENAME_CAMERA",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                }
                                // Republishes the same mutated list once for every matching
                                // camera, not once per call.
                                camerasGroups.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasGroupList(it, camera) }
                    }
                }
                positionParent += 1
            }
        }
    }

    private fun updateCamerasGroupListById(
        cameras: ArrayList<VideocontrolChildCamera>?,
        id: Int
    ) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == id) {
                                // A deleted favorite stays in the group tree and only has its flag
                                // cleared. The favorites list instead drops it.
                                cameraModel.is_favorite = false
                                camerasGroupsUpdate.onNext(
                                    ParentUpdateModelData(
                                        "UPDATE_DELETE_FAVORITE",
                                        cam,
                                        cameraModel,
                                        positionParent,
                                        positionChild
                                    )
                                )
                                camerasGroups.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasGroupListById(it, id) }
                    }
                }
                positionParent += 1
            }
        }
    }

    /**
     * Same sync as the group tree, but for the all-cameras tree and its own update stream.
     */
    private fun updateCamerasAllList(
        cameras: ArrayList<VideocontrolChildCamera>?,
        camera: VideocontrolCamera
    ) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == camera.id) {
                                val isFavoriteEquals = cameraModel.is_favorite != camera.is_favorite
                                cameraModel.is_favorite = camera.is_favorite
                                cameraModel.name = camera.name
                                if (isFavoriteEquals) {
                                    camerasAllUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_ADD_FAVORITE",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                } else {
                                    camerasAllUpdate.onNext(
                                        ParentUpdateModelData(
                                            "UPDATE_RENAME_CAMERA",
                                            cam,
                                            camera,
                                            positionParent,
                                            positionChild
                                        )
                                    )
                                }
                                camerasAll.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasGroupList(it, camera) }
                    }
                }
                positionParent += 1
            }
        }
    }

    private fun updateCamerasAllListById(cameras: ArrayList<VideocontrolChildCamera>?, id: Int) {
        cameras?.let {
            var positionParent = 0
            for (cam in cameras) {
                cam.run {
                    if (this.cameras != null && this.cameras!!.isNotEmpty()) {
                        var positionChild = 0
                        for (cameraModel in this.cameras!!) {
                            if (cameraModel.id == id) {
                                cameraModel.is_favorite = false
                                camerasAllUpdate.onNext(
                                    ParentUpdateModelData(
                                        "UPDATE_DELETE_FAVORITE",
                                        cam,
                                        cameraModel,
                                        positionParent,
                                        positionChild
                                    )
                                )
                                camerasAll.onNext(cameras)
                            }
                            positionChild += 1
                        }
                    } else {
                        this.children?.let { updateCamerasGroupListById(it, id) }
                    }
                }
                positionParent += 1
            }
        }
    }

    /**
     * The search stream gets only the event and camera, never a list. Subscribers must apply the
     * change themselves.
     */
    private fun updateSearchList(camera: VideocontrolCamera, isAdd: Boolean) {
        if (isAdd) {
            camerasSearchUpdate.onNext(
                SearchUpdateModelData(
                    "UPDATE_ADD_FAVORITE",
                    camera = camera
                )
            )
        } else camerasSearchUpdate.onNext(
            SearchUpdateModelData(
                "UPDATE_RENAME_CAMERA",
                camera = camera
            )
        )
    }

    private fun updateSearchListById(id: Int) {
        camerasSearchUpdate.onNext(
            SearchUpdateModelData(
                "UPDATE_DELETE_FAVORITE",
                id
            )
        )
    }

    /**
     * The flat list gets no positional event. It is only updated in place and republished when a
     * match is found.
     */
    private fun updateAllCamerasList(cameras: ArrayList<VideocontrolCamera>?, camera: VideocontrolCamera) {
        cameras?.let {
            for (cam in cameras) {
                if (cam.id == camera.id) {
                    cam.is_favorite = camera.is_favorite
                    cam.name = camera.name
                    camerasListAll.onNext(cameras)
                }
            }
        }
    }

    /**
     * Clears the favorite flag for every matching camera in the flat list and republishes it.
     */
    private fun updateAllCamerasListById(cameras: ArrayList<VideocontrolCamera>?, id: Int) {
        cameras?.let {
            for (cam in cameras) {
                if (cam.id == id) {
                    cam.is_favorite = false
                    camerasListAll.onNext(cameras)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reconfigured on every start with the current token. A missing user id becomes "0" and a
        // missing access token id becomes an empty string.
        AipixSDK.getPusherAipix().Builder(
            baseUrl, socketUrlFull, appKeyFull, App.userStorage.token,
            (App.userStorage.userData?.id ?: 0).toString(),
            App.userStorage.userData?.access_token_id.orEmpty()
        )
        // Paired with onDisconnect in onStop, so the socket is open only while the activity is
        // visible.
        AipixSDK.getPusherAipix().onConnect()
        registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The failure is logged and the rest of onStop still runs.
        try {
            networkStateReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        clearCashGlideOnce(this)
        // Disconnects before super.onStop so the SDK stops while the activity is still in a
        // stopped-but-valid state.
        AipixSDK.getPusherAipix().onDisconnect()
        super.onStop()
    }

    override fun onDestroy() {
        appUpdatingManager.unregisterListener()
        // The presenter is injected lateinit. Checking it avoids an
        // UninitializedPropertyAccessException if the activity is destroyed before injection ran.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    override fun loadPreviewForWidget(url: String) {
    }
}
