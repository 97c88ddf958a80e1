/*
 * Pairs the intercom list screen's View with its Presenter. The Presenter declares calls to load a
 * page of intercoms, open a door, rename an intercom and set a flat. The View declares callbacks
 * for listing intercoms, paging, door opening, deletions, title changes and flat results. The
 * Presenter keeps its Rx subscriptions in a shared CompositeDisposable.
 */
package by.pribevia.cctv.ui.intercom.pages.main

import android.content.Context

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView

import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

interface IntercomsMainContract {

    interface View : BaseView {
        fun showIntercoms(list: ArrayList<VideocontrolIntercom>)
        fun setNextPage(hasNextPage: Boolean)
        fun doorOpened()
        fun setPerPage(value: Int)
        fun deleteComplete(listDeletedIds: ArrayList<Int>)
        fun intercomTitleChanged(intercom: VideocontrolIntercom)
        fun successSetFlat(intercom: VideocontrolIntercom)
        fun errorSetFlat(message: String)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Holds the presenter's Rx subscriptions.
         */
        var compositeDisposable: CompositeDisposable
        fun getIntercoms(context: Context, page: String)
        fun openDoor(context: Context, id: String)
        fun changeIntercomTitle(context: Context, id: Int, title: String)
        /**
         * Takes the intercom id as a String, whereas changeIntercomTitle takes an Int id.
         */
        fun setFlat(
            context: Context,
            idIntercom: String,
            flat: String
        )
    }
}
