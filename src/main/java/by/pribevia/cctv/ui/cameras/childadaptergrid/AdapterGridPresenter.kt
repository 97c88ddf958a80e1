/*
 * Picks the image for each camera cell in the grid. Blocked users and idle cameras get a fixed
 * drawable at once. Any other camera fetches a preview on an IO thread, and the attached view
 * loads its URL on the main thread. attachView must run before previews are requested, because no
 * request starts while view is null. Each request's subscription is added to one
 * CompositeDisposable, which destroy clears.
 */
package by.pribevia.cctv.ui.cameras.childadaptergrid

import android.content.Context

import by.pribevia.cctv.R
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import javax.inject.Inject

class AdapterGridPresenter @Inject constructor() : AdapterGridContract.Presenter {

    @Inject
    lateinit var apiManager: NetworkManager

    @Inject
    lateinit var localManager: LocalManager


    var view: AdapterGridContract.View? = null

    private var compositeDisposable = CompositeDisposable()

    val TAG = "AdapterGridPresenter"

    override fun detachView(view: AdapterGridContract.View) {
        view.let { this.view = null }
    }

    override fun attachView(view: AdapterGridContract.View) {
        view.let { this.view = view }
    }

    override fun destroy() {
        // clear, unlike dispose, leaves the container usable, so requests made after destroy are
        // still tracked.
        compositeDisposable.clear()
    }

    override fun getCamerasPreview(
        camera: VideocontrolCamera,
        context: Context,
        holder: CamerasGridAdapter.GridViewHolder
    ) {
        val cameraId = camera.id.toString()
        // user_status is checked before status, so a blocked camera shows the locked image
        // whatever its status is.
        if (camera.user_status == "blocked") {
            holder.image.setImageResource(R.drawable.bg_linear_camera_locked_big)
        } else {
            if (camera.status == "inactive" || camera.status == "empty" || camera.status == "initial") {
                holder.image.setImageResource(R.drawable.bg_grid_camera_inactive)
            }else{
                view?.let {
                    view?.showOrHideProgressBar(true)
                    val disposable =
                        apiManager.getCamerasPreview(
                            cameraId
                        ).subsIoObsMain().subscribe(
                            { response ->
                                view?.showOrHideProgressBar(false)
                                // The image goes to the holder captured when the request started.
                                // The progress bar is hidden on both success and failure.
                                view?.loadImg(holder, url = response.preview)
                            },
                            { ex ->
                                holder.image.setImageResource(R.drawable.bg_grid_camera_active)
                                view?.showOrHideProgressBar(false)
                            })
                    disposable.addTo(compositeDisposable)
                }
            }
        }
    }

    override fun reorderCameras(
        id: String,
        context: Context,
        ids: ArrayList<Int>
    ) {

    }
}
