/*
 * Presenter that loads favorite cameras, a camera tree and paged camera groups through
 * NetworkManager and passes each result to the attached view, toggling its progress bar around
 * each request. Requests start only while a view is attached, and each subscription is added to
 * compositeDisposable so destroy can cancel it. Failures go to didReceiveError with a lambda that
 * reruns the same call. Tree results are flattened into tempList before the view receives them.
 */
package by.pribevia.cctv.ui.cameras

import android.content.Context

import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.transformToListChildCamera

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class CamerasPresenter @Inject constructor() : CamerasContract.Presenter {


    val TAG = "CamerasPresenter"

    /**
     * Filled by recursiveFetchCameras and cleared on each tree result; updateAllCameras receives
     * this same list instance, not a copy.
     */
    private val tempList = ArrayList<VideocontrolCamera>()

    @Inject
    lateinit var localManager: LocalManager

    @Inject
    lateinit var apiManager: NetworkManager

    override var compositeDisposable: CompositeDisposable = CompositeDisposable()

    var view: CamerasContract.View? = null

    override fun destroy() {
        // clear disposes pending requests but keeps the container usable for later calls.
        compositeDisposable.clear()
    }

    override fun detachView(view: CamerasContract.View){
        // The argument is ignored, so any detach drops whichever view is attached.
        this.view = null
    }


    override fun attachView(view: CamerasContract.View){
        this.view = view
    }


    override fun getFavorite(context: Context) {
        view?.let { currentView ->
            currentView.showOrHideProgressBar(true)
            // Callbacks re-read view because it may be detached before the result arrives; the
            // safe calls then drop the result.
            apiManager.getFavorite().subsIoObsMain().subscribe({ cameras ->
                view?.showOrHideProgressBar(false, 0)
                view?.showFavoriteCameras(cameras.data!!)
            },{ error ->
                error.message
                view?.let { v -> didReceiveError(v, error, context, 0) { getFavorite(context) } }
            }).addTo(compositeDisposable)
        }
    }

    override fun getTree(context: Context) {
        view?.let { currentView ->
            currentView.showOrHideProgressBar(true)
            apiManager.getTree().subsIoObsMain().subscribe({ result ->
                view?.showOrHideProgressBar(false, 1)
                val list = result as ArrayList<VideocontrolChildCamera>
                tempList.clear()
                recursiveFetchCameras(list)
                view?.updateAllCameras(tempList)
                view?.showAllTreeCameras(list)
            },{ error ->
                error.message
                view?.let { v -> didReceiveError(v, error, context, 1) { getTree(context) } }
            }).addTo(compositeDisposable)
        }
    }

    // Collects cameras of every node that has them; descends into children otherwise
    private fun recursiveFetchCameras(list: ArrayList<VideocontrolChildCamera>) {
        for (childCamera in list) {
            // A node with cameras contributes only those, and its children are skipped; for root A
            // with [c1] and child B with [c2], only c1 is collected.
            if (childCamera.cameras!=null && childCamera.cameras!!.isNotEmpty()) {
                tempList.addAll(childCamera.cameras!!)
            } else {
                // Null children end that branch.
                childCamera.children?.let { recursiveFetchCameras(it) }
                }

        }
    }

    override fun getGroups(context: Context, page: String) {
        view?.let { currentView ->
            currentView.showOrHideProgressBar(true)
            apiManager.getGroups(page).subsIoObsMain().subscribe({ groups ->
                view?.showOrHideProgressBar(false)
                view?.showGroupsCameras(transformToListChildCamera(groups.data!!), groups.links)
            },{ error ->
                error.message
                // The retry lambda reuses the same page string.
                view?.let { v -> didReceiveError(v, error, context) { getGroups(context, page) } }
            }).addTo(compositeDisposable)
        }
    }
}
