/*
 * Declares the contract between the camera parent adapter and its presenter: an empty view marker
 * and one presenter call that loads camera preview images.
 */
package by.pribevia.cctv.ui.cameras.parentadapter

import android.app.Activity
import android.widget.ImageView
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.UrlPreviewResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

interface AdapterParentContract {

    interface View : BaseView {

    }

    interface Presenter : BasePresenter<View> {

        /**
         * The implementation reads listCameras, listUrlPreviews and listImages by the same index,
         * and reports through action whether previews loaded.
         */
        fun getCamerasPreview(
                position: Int,
                listCameras: java.util.ArrayList<VideocontrolCamera>,
                listUrlPreviews: java.util.ArrayList<UrlPreviewResponse>,
                listImages: java.util.ArrayList<ImageView>,
                activity: Activity,
                action: ((isDownloaded: Boolean) -> Unit)
        )

    }
}
