/*
 * Declares the view and presenter sides of the auth screen's model-view-presenter pair: the
 * presenter takes login, captcha, logout, external auth and static-data requests, and answers
 * through view callbacks such as showCaptcha, showSessionScreen and handleBlockedUser.
 */
package by.pribevia.cctv.ui.auth

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.Captcha
import com.sysanex.aipixmobilesdk.models.LoginResponse
import com.sysanex.aipixmobilesdk.models.StaticBasic

interface AuthContract {

    interface View: BaseView {

        fun showWebView(url: String)

        fun showResult()

        fun successLogoutForPreviousToken()
        fun showResultCallback()
        fun showCaptcha(captcha: Captcha)
        fun showSessionScreen(result: LoginResponse, login: String, pass: String)
        fun handleBlockedUser(error: Throwable)
        fun responseStaticsBasic(body: StaticBasic)
        fun resetStatusBarColor()
    }

    interface Presenter : BasePresenter<View> {

        fun authUrlExternal(context: Context)

        fun callbackUrlExternal(callbackUrl: String, context: Context)

        fun loadCaptcha(context: Context)

        /**
         * captcha and captchaKey default to null, so callers without a captcha can leave them out,
         * but they must then pass context by name.
         */
        fun login(login: String, password: String, captcha: String? = null, captchaKey: String? = null, context: Context)

        fun logout(context: Context)

        fun getStaticBasic(context: Context)

    }

}
