/*
 * Links the adapter's presenter, which decides how a camera row's preview is produced, to a view
 * that loads the image into a given row holder from a local path or a URL.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

interface IntercomsMainAdapterContract {
    interface View : BaseView {
        fun loadImg(holder: IntercomsMainAdapter.ViewHolder, path: String? = null, url: String? = null)
    }

    interface Presenter : BasePresenter<View> {
        fun getCamerasPreview(camera: VideocontrolCamera?, holder: IntercomsMainAdapter.ViewHolder)
    }
}
