/*
 * Declares the contract between the camera-group view, which receives camera lists with links and
 * a result label, and its presenter, which syncs a group's added camera ids or creates a named
 * group.
 */
package by.pribevia.cctv.ui.cameras.choose

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolLinks

interface ChooseGroupContract {
    interface View : BaseView {
        fun updateGroups(list: ArrayList<VideocontrolChildCamera>, links: VideocontrolLinks)
        fun showResult(labelSyncOrAsync: String)
    }

    interface Presenter : BasePresenter<View> {

        fun syncGroups(id: String, addIds: ArrayList<Int>, context: Context)

        fun createGroup(name: String, context: Context)
    }
}
