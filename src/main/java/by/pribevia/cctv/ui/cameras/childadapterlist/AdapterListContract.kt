/*
 * Defines how the camera list's view and presenter talk: the presenter decides a list row's
 * preview, and the view loads an image into the row's holder.
 */
package by.pribevia.cctv.ui.cameras.childadapterlist

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

import java.util.ArrayList

interface AdapterListContract {
    interface View : BaseView {
        /**
         * path and url both default to null, so callers pass the one source they have by name.
         */
        fun loadImg(
            holder: CamerasListAdapter.ViewHolder,
            path: String? = null,
            url: String? = null
        )
    }

    interface Presenter : BasePresenter<View> {
        fun getCamerasPreview(
            camera: VideocontrolCamera,
            context: Context,
            holder: CamerasListAdapter.ViewHolder
        )
        fun reorderCameras(id: String, context: Context, ids: ArrayList<Int>)
    }
}
