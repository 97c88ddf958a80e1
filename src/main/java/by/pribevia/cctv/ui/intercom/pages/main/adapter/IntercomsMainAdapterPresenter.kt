/*
 * Chooses a preview image for a camera row. Blocked and inactive-like cameras get a fixed drawable
 * straight away; any other camera gets its preview URL from NetworkManager, which is then handed
 * to the attached view. attachView must be called before previews are requested, because a null
 * view skips the fetch. destroy disposes requests that are still pending.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter

import by.pribevia.cctv.R
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class IntercomsMainAdapterPresenter @Inject constructor() : IntercomsMainAdapterContract.Presenter {

    var view: IntercomsMainAdapterContract.View? = null
    val TAG: String = javaClass.simpleName

    @Inject
    lateinit var apiManager: NetworkManager
    @Inject
    lateinit var localManager: LocalManager

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(view: IntercomsMainAdapterContract.View) {
        this.view = view
    }

    override fun detachView(view: IntercomsMainAdapterContract.View) {
        this.view = null
    }

    /**
     * Disposes every tracked preview request so that no result arrives after teardown.
     */
    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getCamerasPreview(camera: VideocontrolCamera?, holder: IntercomsMainAdapter.ViewHolder) {
        // A null camera or a null id falls back to the id "0".
        val cameraId = camera?.id?.toString() ?: "0"

        // Blocked user status is checked before camera status, so a blocked camera that is also
        // inactive shows the locked image.
        if(camera?.user_status == "blocked") {
            holder.image.setImageResource(R.drawable.bg_linear_camera_locked_small)
        }
        else if(camera?.status == "inactive" || camera?.status == "empty" || camera?.status == "initial") {
            holder.image.setImageResource(R.drawable.bg_linear_camera_blue_inactive)
        }
        else if(view != null) {
            // The view is read again when the result arrives, so a detach in between drops the
            // result without loading anything.
            val disposable = apiManager.getCamerasPreview(cameraId)
                    .subsIoObsMain()
                    .subscribe({ response ->
                                   view?.loadImg(holder, url = response.preview)
                               }, {
                                   // Any request failure shows the active placeholder instead of
                                   // leaving the image the recycled holder had before.
                                   holder.image.setImageResource(R.drawable.bg_linear_camera_blue_active)
                               })
            disposable.addTo(compositeDisposable)
        }
    }
}
