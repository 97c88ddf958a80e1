package by.pribevia.cctv.ui.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.archive.ArchiveFragment
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.player.zoom.ShowCameraControllerCallback
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.obsIO
import by.pribevia.cctv.ui.utils.openAppGooglePlay
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.ViewUtils
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.socket.custom.LogoutEvent
import com.sysanex.aipixmobilesdk.socket.custom.UpdateEvent
import com.sysanex.aipixmobilesdk.socket.custom.dataUrlArchiveEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomPushEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomSocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.logoutEvent
import com.sysanex.aipixmobilesdk.socket.custom.socketErrorEvent
import com.sysanex.aipixmobilesdk.socket.custom.updatedMainEvents
import com.sysanex.aipixmobilesdk.socket.custom.updatedMarkEvents
import com.sysanex.aipixmobilesdk.socket.custom.visitHistorySocketEvent
import com.sysanex.aipixmobilesdk.socket.custom.visitorSocketEvent
import java.time.LocalDateTime
import javax.inject.Inject

open class MainActivity : BaseActivity(), MainContract.View, View.OnClickListener,
    ShowCameraControllerCallback {

    //region params

    @Inject
    lateinit var presenter: MainContract.Presenter

    private var camera: VideocontrolCamera? = null

    /**
     * These are set to true when a cameras_updated or groups_updated push arrives.
     */
    private var hasFavoriteCamerasPushes: Boolean = false
    private var hasAllCamerasPushes: Boolean = false
    private var hasGroupCamerasPushes: Boolean = false

    /**
     * This is the last argument given to showHideErrorScreen.
     */
    private var errorType: String? = null

    //endregion

    fun showHideErrorScreen(show: String) {
        // This holds the last value passed in, including values that are not error types.
        errorType = show

        when (show) {
            "ERROR_TYPE_TECHNICAL" -> {
                findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)

                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_technical_work_in_progress)

                findViewById<LocalizedTextView>(R.id.tvTitleError).text = getStringForLayoutByKey("technical_error_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text = getStringForLayoutByKey("error_try_later")

            }
            "ERROR_TYPE_CONNECTION" -> {
                findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)

                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_internet_is_not_available)

                findViewById<LocalizedTextView>(R.id.tvTitleError).text = getStringForLayoutByKey("no_connection_error_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text = getStringForLayoutByKey("error_try_later")

            }
            "ERROR_TYPE_FORCE_UPDATE" -> {
                findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(true)
                findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(false)
                // The action button is shown only for a forced update, where it opens the app's
                // store page.
                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(false)

                findViewById<AppCompatImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_error_force_update)

                findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.setSafeOnClickListener {
                    openAppGooglePlay(this)
                }

                findViewById<LocalizedTextView>(R.id.tvTitleError).text = getStringForLayoutByKey("update_app_title")
                findViewById<LocalizedTextView>(R.id.tvSubtitleError).text = getStringForLayoutByKey("update_app_subtitle")

            }
            else -> {
                // The force-update screen stays until the app is updated
                if (findViewById<LocalizedTextView>(R.id.tvTitleError).text != getStringForLayoutByKey("update_app_title")) {
                    findViewById<ConstraintLayout>(R.id.const_view_error_screen)?.isGone(true)
                    findViewById<LocalizedTextView>(R.id.tvActionErrorHandler)?.isGone(true)
                    findViewById<LinearLayout>(R.id.mainLinearLayout)?.isGone(false)
                }
            }
        }
    }


    fun createGroup(name: String) {
        presenter.createGroup(name, this)
    }

    fun updateGroupsAfterChoose(labelSyncOrAsync: String) {
        // The refresh is posted 1000 ms ahead while the back navigation runs at once, so by the
        // time updateGroups looks up the current fragment it sees the screen left after going
        // back.
        Handler(Looper.getMainLooper()).postDelayed({
            updateGroups(labelSyncOrAsync)
        }, 1000)
        onBackPressed()
    }

    override fun updateGroups(labelSyncOrAsync: String, action: String, data: VideocontrolChildCamera?) {
        showToast(getStringForLayoutByKey("groups_updated"))
        val fr = fragmentManager.findFragmentById(containerID)
        // Create and delete reload all groups from scratch. Put and rename replace the one group
        // whose id matches data. Any other action reloads only on "sync".
        if (fr is CamerasFragment) {
            when (action) {
                "ACTION_CREATE_GROUP" -> {
                    fr.setGroupListAdapterToNull()
                    fr.getGroups()
                }
                "ACTION_PUT_IN_GROUP" -> {
                    val camGroups = camerasGroups.value
                    if (camGroups != null) {
                        for (i in camGroups.indices){
                            if (camGroups[i].id == data?.id) {
                                val groupAdapter = fr.fragmentGroup?.parentAdapter?.currentList()
                                // With no adapter list yet, only the cached camerasGroups is
                                // updated. Otherwise the adapter is updated as well.
                                if (groupAdapter == null) {
                                    camGroups[i] = data!!
                                    camerasGroups.onNext(camGroups)
                                } else {
                                    updateExistedGroup(i, data!!)
                                }
                            }
                        }
                    }
                }
                "ACTION_RENAME_GROUP" -> {
                    val camGroups = camerasGroups.value
                    if (camGroups != null) {
                        for (i in camGroups.indices){
                            if (camGroups[i].id == data?.id) {
                                val groupAdapter = fr.fragmentGroup?.parentAdapter?.currentList()
                                if (groupAdapter == null) {
                                    camGroups[i] = data!!
                                    camerasGroups.onNext(camGroups)
                                } else {
                                    updateExistedGroup(i, data!!)
                                }
                            }
                        }
                    }
                }
                "ACTION_DELETE_GROUP" -> {
                    fr.setGroupListAdapterToNull()
                    fr.getGroups()
                }
                else -> {
                    if (labelSyncOrAsync == "sync") {
                        fr.setGroupListAdapterToNull()
                        fr.getGroups()
                    }
                }
            }
        } else if (fr is SearchFragment && labelSyncOrAsync == "sync") {
            camerasFragment?.setGroupListAdapterToNull()
            camerasFragment?.getGroups()
        } else {
            camerasFragment?.setGroupListAdapterToNull()
            camerasFragment?.getGroups()
        }
    }

    /**
     * The index comes from camerasGroups but is applied to the adapter's list, so both lists must
     * keep the same order. If the index is out of range, as with an empty list, nothing is changed
     * or submitted, and the saved state is not reset.
     */
    private fun updateExistedGroup(index: Int, changedData: VideocontrolChildCamera) {
        val groupAdapter: ArrayList<VideocontrolChildCamera> =
            camerasFragment?.fragmentGroup?.parentAdapter?.currentList() ?: arrayListOf()
        try {
            groupAdapter[index] = changedData
            camerasGroups.onNext(groupAdapter)
            camerasFragment?.fragmentGroup?.parentAdapter?.submitList(groupAdapter)
            // Only the changed row is redrawn, not the whole list.
            camerasFragment?.fragmentGroup?.parentAdapter?.notifyItemChanged(index)
            resetSavedState()
        } catch (e: Exception) {
        }
    }

    override fun logoutResult() {
        // Widgets are updated before the activity is left.
        ViewUtils.updateWidgets(this)
        // CLEAR_TASK with NEW_TASK drops the whole back stack, so Back cannot return to screens
        // from the logged-out session.
        startActivity(
            Intent(this, SplashScreenActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finish()
    }

    private fun onMessageEventPusherAipix() {
        logoutEvent.observe(this) { event: LogoutEvent ->
            presenter.logout(this)
            // A null subject gives an empty toast text.
            showToast(event.subject ?: "", this)
        }

        socketErrorEvent.observe(this) {
            // After a socket error, the socket URL is requested again from the presenter.
            presenter.getSocketUrl()
        }

        updatedMainEvents.observe(this) { event: UpdateEvent ->
            val fragment = this.fragmentManager.findFragmentById(this.containerID)
            // Event types are compared ignoring case.
            if (event.type.equals("permissions_updated", true)) {
                presenter.getUser(this)
                presenter.getStatics(this)
                if (fragment is PlayerFragment) {
                    // The open player fetches its camera again 2 s after the user and statics
                    // requests are made.
                    Handler(Looper.getMainLooper()).postDelayed({
                        fragment.getCamera(fragment.cameraId)
                    }, 2000)
                }
            } else if (event.type.equals("cameras_updated", true)) {
                // All three lists are flagged before the reload, whichever fragment is shown.
                hasFavoriteCamerasPushes = true
                hasAllCamerasPushes      = true
                hasGroupCamerasPushes    = true
                // The visible cameras screen is reloaded directly. Otherwise the kept
                // camerasFragment is reloaded in the background.
                if (fragment is CamerasFragment) {
                    fragment.setFavoriteAdaptersToNull()
                    fragment.setAllListAdapterToNull()
                    fragment.setGroupListAdapterToNull()
                    fragment.getAllCameras()
                } else {
                    camerasFragment?.setFavoriteAdaptersToNull()
                    camerasFragment?.setAllListAdapterToNull()
                    camerasFragment?.setGroupListAdapterToNull()
                    camerasFragment?.getAllCameras()
                    // The player is acted on only when detached is non-empty. If its camera is in
                    // that list, it is closed 2 s after the toast. Otherwise the camera is fetched
                    // again.
                    if (fragment is PlayerFragment && event.info != null) {
                        if (event.info?.detached?.isNotEmpty()!!) {
                            if (event.info?.detached!!.contains(fragment.cameraId)) {
                                showToast(getStringForLayoutByKey("camera_not_available"))
                                Handler(Looper.getMainLooper()).postDelayed({
                                    finishPlayer()
                                }, 2000)
                            } else {
                                fragment.getCamera(fragment.cameraId)
                            }
                        }
                    }
                }
            } else if (event.type.equals("groups_updated", true) ||
                    event.type.equals("camera_groups_synced", true)) {
                hasGroupCamerasPushes = true
                updateGroups()
            }
        }

        updatedMarkEvents.observe(this){ event ->
            if(event.type.equals("marks_updated", true) || event.type.equals("marks_deleted", true)){
                // Only an ArchiveFragment on screen reloads its slider data, anchored at the
                // current time.
                if(this.supportFragmentManager.findFragmentById(this.containerID) is ArchiveFragment){
                    (this.supportFragmentManager.findFragmentById(this.containerID) as ArchiveFragment).getArchiveSliderData(LocalDateTime.now())
                }
            }
        }

        dataUrlArchiveEvent.observe(this) { }

        intercomEvent.obsIO().subscribe({ }) { }

        intercomPushEvent.observe(this) {

        }

        intercomSocketEvent.observe(this) { }

        visitorSocketEvent.observe(this) { }

        visitHistorySocketEvent.observe(this) {}
    }

}
