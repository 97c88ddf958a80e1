/*
 * Defines how the camera grid's view and presenter talk: the presenter works out which preview
 * belongs in a grid holder, and the view loads an image into that holder.
 */
package by.pribevia.cctv.ui.cameras.childadaptergrid

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

import java.util.ArrayList

interface AdapterGridContract {
    interface View : BaseView {
        /**
         * Both image sources default to null, so callers name the one they supply, as the
         * presenter does with url.
         */
        fun loadImg(
            holder: CamerasGridAdapter.GridViewHolder,
            path: String? = null,
            url: String? = null
        )
    }

    interface Presenter : BasePresenter<View> {
        fun getCamerasPreview(
            camera: VideocontrolCamera,
            context: Context,
            holder: CamerasGridAdapter.GridViewHolder
        )
        fun reorderCameras(
            id: String,
            context: Context,
            ids: ArrayList<Int>
        )
    }
}
