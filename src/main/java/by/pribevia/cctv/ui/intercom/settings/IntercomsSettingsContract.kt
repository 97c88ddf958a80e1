/*
 * Declares the operations the intercom settings screen can request and the callbacks that report
 * an updated VideocontrolIntercom back to the view. The presenter exposes its CompositeDisposable
 * as a property.
 */
package by.pribevia.cctv.ui.intercom.settings

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolTimetable

import io.reactivex.disposables.CompositeDisposable

interface IntercomsSettingsContract {

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        fun changeIntercomTitle(context: Context, id: Int, title: String)
        fun changeIntercomSettings(context: Context, id: Int, isEnabled: Boolean, timetable: VideocontrolTimetable)
        /**
         * Takes only the intercom id. Any timetable or title is left to the server.
         */
        fun setIntercomDisabled(context: Context, id: Int)
    }

    interface View : BaseView {
        fun intercomTitleChanged(intercom: VideocontrolIntercom)
        fun intercomSettingsChanged(intercom: VideocontrolIntercom)
    }

}
