/*
 * Sends intercom title and settings changes, and requests to disable an intercom, through
 * apiManager. The returned intercom goes to the attached view. Each method returns early when no
 * view is attached. It subscribes once and adds the subscription to compositeDisposable, which
 * destroy clears. On error, didReceiveError receives a lambda that repeats the same call with the
 * same arguments.
 */
package by.pribevia.cctv.ui.intercom.settings

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.didReceiveError
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.sysanex.aipixmobilesdk.models.VideocontrolTimetable

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class IntercomsSettingsPresenter @Inject constructor() : IntercomsSettingsContract.Presenter {

    val TAG = this::class.java.simpleName
    override var compositeDisposable = CompositeDisposable()
    var view: IntercomsSettingsContract.View? = null
    @Inject
    lateinit var apiManager: NetworkManager

    override fun detachView(view: IntercomsSettingsContract.View) {
        // The parameter is not compared with the stored view, so any detach call clears it.
        this.view = null
    }

    override fun attachView(view: IntercomsSettingsContract.View) {
        this.view = view
    }

    override fun destroy() {
        // clear disposes the pending requests but keeps the container usable, so later calls can
        // add to it again.
        compositeDisposable.clear()
    }

    override fun changeIntercomTitle(context: Context, id: Int, title: String) {
        if (view == null) return
        apiManager.changeIntercomTitle(id, title).subsIoObsMain().subscribe({ intercom ->
            intercom?.let {
                view?.intercomTitleChanged(intercom)
            }
        }, { err -> view?.didReceiveError(err, context) { this.changeIntercomTitle(context, id, title) } })
                .addTo(compositeDisposable)
    }

    override fun changeIntercomSettings(context: Context, id: Int, isEnabled: Boolean, timetable: VideocontrolTimetable) {
        if (view == null) return
        apiManager.changeIntercomSettings(id, isEnabled, timetable).subsIoObsMain().subscribe({ intercom ->
            intercom?.let {
                view?.intercomSettingsChanged(intercom)
            }
        }, { err -> view?.didReceiveError(err, context) { this.changeIntercomSettings(context, id, isEnabled, timetable) } })
                .addTo(compositeDisposable)
    }

    override fun setIntercomDisabled(context: Context, id: Int) {
        if (view == null) return
        // The result is reported through intercomSettingsChanged, the same callback
        // changeIntercomSettings uses. The view cannot tell which of the two calls produced it.
        apiManager.setIntercomDisabled(id).subsIoObsMain().subscribe({ intercom ->
            intercom?.let {
                view?.intercomSettingsChanged(intercom)
            }
        }, { err -> view?.didReceiveError(err, context) { this.setIntercomDisabled(context, id) } })
                .addTo(compositeDisposable)
    }
}
