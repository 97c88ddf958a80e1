/*
 * Declares the intercom call screen's view and presenter. The presenter takes call and door
 * actions keyed by an id string; the view receives the results as a SIP session start, a SIP
 * error, call teardown or door-opened feedback.
 */
package by.pribevia.cctv.ui.intercom.call

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.IntercomAnswer

import io.reactivex.disposables.CompositeDisposable

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

interface IntercomCallingContract {

    interface View : BaseView {
        /**
         * Declared for Java callers: starting the session may fail while setting up its secure
         * connection.
         */
        @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
        fun startSipSession(response: IntercomAnswer)
        fun handleSipError()
        fun cancelOrEndCall()
        fun doorOpened()
    }

    interface Presenter : BasePresenter<View> {
        fun openDoor(id: String)
        fun endCall(id: String)
        fun cancelCall(id: String)
        fun answerCall(id: String)
        /**
         * Mutable property, so the container of subscriptions can be replaced from outside the
         * presenter.
         */
        var compositeDisposable: CompositeDisposable
    }
}
