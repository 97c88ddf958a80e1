/*
 * Declares the contract between the cameras screen and its presenter. The presenter fetches tree,
 * group and favorite camera lists using a Context, then pushes the results back through the View
 * callbacks. Paged results arrive together with their links.
 */
package by.pribevia.cctv.ui.cameras

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolLinks

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

interface CamerasContract {

    interface View : BaseView {
        fun showAllTreeCameras(cameras: ArrayList<VideocontrolChildCamera>)
        fun showGroupsCameras(cameras: ArrayList<VideocontrolChildCamera>, links: VideocontrolLinks)
        fun showFavoriteCameras(cameras: ArrayList<VideocontrolCamera>)
        fun showMarksAll(marksAll: ArrayList<VideocontrolEvent>, links: VideocontrolLinks)
        fun updateAllCameras(cameras: ArrayList<VideocontrolCamera>)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        fun getTree(context: Context)
        /**
         * The page is passed as a string and defaults to "1", so a plain call requests the first
         * page.
         */
        fun getGroups(context: Context, page: String = "1")
        fun getFavorite(context: Context)
    }
}
