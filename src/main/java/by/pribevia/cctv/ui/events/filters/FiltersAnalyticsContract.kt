/*
 * Links the analytic filters view and its presenter: the presenter loads filters for a type, keeps
 * subscriptions in a CompositeDisposable, and hands the results to passData.
 */
package by.pribevia.cctv.ui.events.filters

import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.AnalyticType
import io.reactivex.disposables.CompositeDisposable

interface FiltersAnalyticsContract {
    interface View : BaseView {
        fun passData(result: List<AnalyticType>, type: String, needOpen: Boolean)
    }

    interface Presenter : BasePresenter<View> {
        var compositeDisposable: CompositeDisposable
        fun getFiltersByTypes(type: String, needOpen: Boolean)

    }
}
