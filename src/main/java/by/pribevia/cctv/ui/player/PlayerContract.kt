/*
 * Declares the player screen's presenter and view contract. The presenter loads cameras, streams,
 * archive links and marks, creates or updates marks, and moves the camera. Its results come back
 * through view callbacks such as loadMarks, passUrl and loadArchive. The view exposes its last
 * accessible range and the presenter exposes its composite disposable, so each side holds state
 * the other can read or replace.
 */
package by.pribevia.cctv.ui.player

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.MarkCreateData
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

interface PlayerContract {
    interface View : BaseView {
        fun createMarkSuccess()
        fun updateMarkSuccess(mark: VideocontrolEvent)
        fun loadMarks(list: List<VideocontrolEvent>)
        fun passUrl(url: String?)
        fun loadArchive(url: String?, moveTo: String)
        var lastAccessRangeView: Calendar?
        fun needDisableButtons(isNeed: Boolean = true)
        fun passCameraWithRanges(camera: VideocontrolCamera)
        fun goToNearestMark(mark: VideocontrolEvent, direction: String)
        fun stopTimeAndVideo(isLive: Boolean)
        fun wasChangedQuality(url: String)
        fun handleErrorArchive()
        fun loadAfterError()
        fun delayMoveCamera()
        fun checkArchiveAfterUpdate()
        fun canHandleTimeline(canHandle: Boolean)
        /**
         * With the defaults, showEmptyScreen(true) shows the empty screen unlocked and without the
         * timeline.
         */
        fun showEmptyScreen(needShow: Boolean, isLocked: Boolean = false, isShowTimeline: Boolean = false)
    }

    interface Presenter : BasePresenter<View> {
        fun createMark(idCamera: String, createData: MarkCreateData, context: Context)
        fun getMarks(id: String, from: String, to: String, context: Context)
        fun getCameraIdArchiveLink(idCamera: String, from: String, to: String, context: Context)
        fun getCamera(id: String, context: Context, lastAvailableRange: Calendar?)
        fun getStreams(id: String, type: String, context: Context)
        /**
         * Declared as var, so an implementer or caller can swap in a new container.
         */
        var compositeDisposable: CompositeDisposable
        fun moveCamera(id: String, label: String, context: Context)
        fun moveCameraHome(id: String, context: Context)
        fun getNearestMark(idCamera: String, currentTimelineTime: String, direction: String)
        /**
         * Unlike the other presenter methods, this one accepts a null context.
         */
        fun getArchive(
            camera: VideocontrolCamera, context: Context?,
            calendar: Calendar, lastAvailableRange: Calendar?
        )

        fun updateMark(cameraId: Int, markId: Int, createData: MarkCreateData, context: Context)
    }
}
