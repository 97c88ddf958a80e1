/*
 * Defines the password screen's contract: the presenter saves a group password request and reports
 * success or failure to the view.
 */
package by.pribevia.cctv.ui.password

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.GroupPasRequest

interface PasswordContract {
    interface View : BaseView {
        fun passwordSaved()
        fun passwordFailed(error: Throwable)
    }

    interface Presenter : BasePresenter<View> {
        fun savePassword(group: GroupPasRequest)
    }
}
