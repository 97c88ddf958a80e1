/*
 * Pairs a search view, which shows or clears a list of cameras, with a presenter that takes a
 * query string and a Context through getSearchTree.
 */
package by.pribevia.cctv.ui.cameras.searching

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

import java.util.ArrayList

interface SearchContract {

    interface View: BaseView {
        fun showResult(list: ArrayList<VideocontrolCamera>)
        fun clearResult()
    }

    interface Presenter: BasePresenter<View> {
        fun getSearchTree(search: String, context: Context)
    }
}
