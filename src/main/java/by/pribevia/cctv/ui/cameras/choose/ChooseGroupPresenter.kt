/*
 * Presents group choices: it syncs a list of integer ids to a group, creates groups and then
 * reloads the first page of groups. Requests start only while a view is attached, and on error the
 * view receives a lambda that repeats the same call. destroy() clears the shared disposables,
 * while detachView only drops the view.
 */
package by.pribevia.cctv.ui.cameras.choose

import android.content.Context
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain
import com.sysanex.aipixmobilesdk.models.transformToListChildCamera
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ChooseGroupPresenter @Inject constructor() : ChooseGroupContract.Presenter {
    @Inject
    lateinit var apiManager: NetworkManager

    var view: ChooseGroupContract.View? = null
    /**
     * Cleared rather than disposed in destroy(), so it still accepts new subscriptions if the
     * presenter is used again.
     */
    private var compositeDisposable = CompositeDisposable()
    val TAG = "ChooseGroupPresenter"

    override fun detachView(view: ChooseGroupContract.View) {
        this.view = null
    }

    override fun attachView(view: ChooseGroupContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun syncGroups(id: String, list: ArrayList<Int>, context: Context) {
        if (view != null) {
            apiManager.syncGroups(id, list).subsIoObsMain().subscribe({
                // Only the response type is passed on to the view.
                view?.showResult(it.type)
            }, {
                it.message
                // The error is not shown if the view was detached before it arrived.
                view?.didReceiveError(it, context) { syncGroups(id, list, context) }
            }).addTo(compositeDisposable)
        }
    }

    override fun createGroup(name: String, context: Context) {
        if (view != null) {
            view?.showOrHideProgressBar(true)
            apiManager.createGroup(name).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                // After a successful create, the group list is reloaded from page 1 so the new
                // group can appear.
                getGroups(context)
            }, {
                it.message
                view?.didReceiveError(it, context) { createGroup(name, context) }
            }).addTo(compositeDisposable)
        }
    }

    /**
     * page defaults to "1", and the retry lambda calls getGroups(context), so a retry after an
     * error always reloads page 1.
     */
    private fun getGroups(context: Context, page: String = "1") {
        if (view != null) {
            view?.showOrHideProgressBar(true)

            apiManager.getGroups(page).subsIoObsMain().subscribe({
                view?.showOrHideProgressBar(false)
                // Group data is converted with transformToListChildCamera and sent to the view
                // together with the response's links.
                view?.updateGroups(
                        transformToListChildCamera(it.data!!),
                        it.links
                )
            }, {
                it.message
                view?.didReceiveError(it, context) { getGroups(context) }
            }).addTo(compositeDisposable)
        }
    }
}
