/*
 * Sends a group password save request through the network manager on the IO scheduler and reports
 * the outcome to the attached view on the main thread. Each subscription goes into a composite
 * disposable that destroy clears.
 */
package by.pribevia.cctv.ui.password

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.sysanex.aipixmobilesdk.models.GroupPasRequest

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class PasswordPresenter @Inject constructor() : PasswordContract.Presenter {

    @Inject
    lateinit var apiManager: NetworkManager

    var view: PasswordContract.View? = null
    private var compositeDisposable = CompositeDisposable()

    override fun savePassword(group: GroupPasRequest) {
        // With no attached view the request is never sent. The view captured here still gets the
        // result after a detach, unless destroy clears the subscription first.
        view?.let { currentView ->
            val subscrible =
                apiManager.savePassword(group).subsIoObsMain().subscribe({
                    currentView.passwordSaved()
                }, { error ->
                    currentView.passwordFailed(error)
                })
            subscrible.addTo(compositeDisposable)
        }
    }

    override fun detachView(view: PasswordContract.View) {
        this.view = null
    }

    override fun attachView(view: PasswordContract.View) {
        this.view = view
    }

    override fun destroy() {
        // Clear disposes pending requests but leaves the container usable, so later savePassword
        // calls still subscribe.
        compositeDisposable.clear()
    }
}
