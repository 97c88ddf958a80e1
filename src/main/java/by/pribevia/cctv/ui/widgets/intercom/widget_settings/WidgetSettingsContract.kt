/*
 * Defines the MVP contract for the intercom widget settings screen: the presenter fetches
 * intercoms page by page, and the view receives each list and whether more pages remain.
 */
package by.pribevia.cctv.ui.widgets.intercom.widget_settings

import android.content.Context
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import io.reactivex.disposables.CompositeDisposable

interface WidgetSettingsContract {

    interface View : BaseView {
        fun saveIntercoms(list: ArrayList<VideocontrolIntercom>)
        /**
         * Receives true only when the response carries a link to a following page.
         */
        fun setNextPage(hasNextPage: Boolean)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        fun getIntercoms(context: Context, page: String)
    }
}
