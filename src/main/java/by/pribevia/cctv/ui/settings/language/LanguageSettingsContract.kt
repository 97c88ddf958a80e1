/*
 * Defines the language screen's MVP contract: the presenter supplies language pairs to the view
 * and loads dictionaries before running a callback.
 */
package by.pribevia.cctv.ui.settings.language

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

interface LanguageSettingsContract {

    interface Presenter : BasePresenter<View> {

        fun getLanguages()
        fun getDictionariesServer(context: Context, action: () -> Unit)

    }

    interface View : BaseView {

        fun showLanguages(list: ArrayList<Pair<String, String>>)

    }

}
