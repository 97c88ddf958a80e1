/*
 * Declares the splash screen contract: the presenter loads dictionaries from the server or from
 * local storage and then runs a caller-supplied action.
 */
package by.pribevia.cctv.ui.splash

import android.content.Context
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

interface SplashContract {
    interface View : BaseView {

    }

    interface Presenter : BasePresenter<View> {

        fun getDictionariesServer(
            context: Context,
            action: () -> Unit
        )

        fun saveDictionariesLocal(context: Context, action: () -> Unit)
    }
}
