package by.pribevia.cctv.ui.session

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolSession

/**
 * Pairs the session screen with its presenter: the presenter loads sessions with getSession,
 * closes, deletes or confirms them by session id, and reports back through showSessionList and
 * showResult.
 */
interface SessionContract {
    interface View : BaseView {
        fun showSessionList(
            list: ArrayList<VideocontrolSession>,
            key: String = "",
            isGoneViews: Boolean = true
        )

        fun showResult()
    }

    interface Presenter : BasePresenter<View> {
        fun getSession(context: Context)
        /**
         * captcha and key default to null, so callers without a captcha step pass only the
         * credentials, the session id and a context.
         */
        fun closeSession(
            login: String,
            password: String,
            session_id: String,
            captcha: String? = null,
            key: String? = null,
            context: Context
        )

        fun callbackUrlExternal(
            key: String,
            session_id: String, context: Context
        )

        fun deleteSession(
            id: String,
            context: Context,
        )
    }
}
