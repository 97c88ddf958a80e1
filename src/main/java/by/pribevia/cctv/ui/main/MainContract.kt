/*
 * MVP contract for the main screen: the presenter takes requests about the user, groups, cameras,
 * favorites, marks, widget previews, calls, the socket URL, logout and the device token, and the
 * view takes results back. Every presenter method returns Unit, so any outcome can reach the
 * screen only through a view callback. Most presenter methods that take a Context take it last.
 */
package by.pribevia.cctv.ui.main

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.StatusResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

interface MainContract {
    interface View : BaseView {
        /**
         * With all defaults, updateGroups() passes "sync", an empty action and null data. The
         * action is a free-form string, and the ACTION_* constants in this package are string keys
         * meant for it.
         */
        fun updateGroups(
            labelSyncOrAsync: String? = "sync",
            action: String = "",
            data: VideocontrolChildCamera? = null
        )

        fun updateFromRenameCamera(response: VideocontrolCamera)

        fun updateFromCreateFavorite(response: VideocontrolCamera)

        /**
         * Unlike updateFromCreateFavorite, this receives a plain status plus the camera id rather
         * than a camera object.
         */
        fun updateFromDeleteFavorite(response: StatusResponse, camID: Int)

        fun updatePermissions()

        fun updateFromDeleteMark(response: VideocontrolEvent)

        fun loadPreviewForWidget(url: String)

        fun logoutResult()
    }

    interface Presenter : BasePresenter<View> {
        fun getUser(context: Context)

        fun getPreviewForWidget(token: String)

        fun cancelCall(callID: String)

        fun createGroup(name: String, context: Context)

        /**
         * Group ids are Strings here and in putGroup but an Int in deleteGroup, so callers convert
         * between the two forms.
         */
        fun renameGroup(group_id: String, name: String, context: Context)

        fun putGroup(
            group_id: String,
            name: String,
            cams_ids: List<Int>,
            context: Context
        )

        fun deleteGroup(group_id: Int, context: Context)

        fun getStatics(context: Context)

        fun renameCamera(cams_id: String, newName: String, context: Context)

        fun createFavorite(cams_id: String, context: Context)

        fun deleteFavorite(cams_id: String, context: Context)

        fun getSocketUrl()

        fun deleteMark(mark: VideocontrolEvent, context: Context)

        fun logout(context: Context)

        fun saveMarkPreviewFromPush(token: String, url: String, context: Context)

        fun sendDeviceToken(token: String)
    }
}
