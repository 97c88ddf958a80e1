/*
 * Sends the four intercom call actions (answer, cancel, end, open door) to the server through
 * NetworkManager and reports each outcome to the attached view. attachView must come before any
 * action, because each action returns at once while no view is attached. Every request is
 * scheduled with subsIoObsMain and added to compositeDisposable, which destroy clears. Cancel, end
 * and open door treat a response whose isSuccessful flag is false like a failed request and show
 * the same error toast.
 */
package by.pribevia.cctv.ui.intercom.call

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import logcat.LogPriority
import logcat.logcat

class IntercomCallingPresenter @Inject constructor() : IntercomCallingContract.Presenter {

    /**
     * Field-injected and lateinit, so any action called before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var apiManager: NetworkManager

    /**
     * Holds every pending request; clear disposes them but leaves the container usable, so actions
     * still work after destroy.
     */
    override var compositeDisposable = CompositeDisposable()
    var view: IntercomCallingContract.View? = null

    override fun attachView(view: IntercomCallingContract.View) {
        this.view = view
    }

    /**
     * The argument is ignored and the view is always cleared; requests still in flight complete,
     * and their view?. calls then do nothing.
     */
    override fun detachView(view: IntercomCallingContract.View) {
        this.view = null
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun answerCall(id: String) {
        // No request is sent while no view is attached, so a result never arrives with nobody to
        // show it.
        if (view == null) return
        apiManager.answerCall(id)
            .subsIoObsMain()
            .subscribe({ result ->
                view?.startSipSession(result)
            }, {
                // Every action reports a failed request to the view.
                view?.handleSipError()
            })
            .addTo(compositeDisposable)
    }

    override fun cancelCall(id: String) {
        if (view == null) return
        apiManager.cancelCall(id)
            .subsIoObsMain()
            .subscribe({
                logcat(LogPriority.DEBUG) { "isSuccessful cancelCall = ${it.isSuccessful}" }
                // A reply whose isSuccessful is false is not an error to Rx, so it is routed to
                // the same toast as the error branch below.
                if (it.isSuccessful) view?.cancelOrEndCall() else view?.showToast(getStringForLayoutByKey("err_common"))
            }, {
                logcat(LogPriority.ERROR) { "cancelCall failed: ${it.message}" }
                view?.showToast(getStringForLayoutByKey("err_common"))
            })
            .addTo(compositeDisposable)
    }

    override fun endCall(id: String) {
        if (view == null) return
        apiManager.endCall(id)
            .subsIoObsMain()
            .subscribe({
                logcat(LogPriority.DEBUG) { "isSuccessful endCall = ${it.isSuccessful}" }

                if (it.isSuccessful) view?.cancelOrEndCall() else view?.showToast(getStringForLayoutByKey("err_common"))
            }, {
                logcat(LogPriority.ERROR) { "endCall failed: ${it.message}" }
                view?.showToast(getStringForLayoutByKey("err_common"))
            })
            .addTo(compositeDisposable)
    }

    override fun openDoor(id: String) {
        if (view == null) return
        apiManager.openDoor(id)
            .subsIoObsMain()
            .subscribe({
                logcat(LogPriority.DEBUG) { "isSuccessful openDoor = ${it.isSuccessful}" }
                // Unlike cancel and end, success here calls doorOpened rather than
                // cancelOrEndCall.
                if (it.isSuccessful) view?.doorOpened() else view?.showToast(getStringForLayoutByKey("err_common"))
            }, {
                logcat(LogPriority.ERROR) { "openDoor failed: ${it.message}" }
                view?.showToast(getStringForLayoutByKey("err_common"))
            })
            .addTo(compositeDisposable)
    }

}
