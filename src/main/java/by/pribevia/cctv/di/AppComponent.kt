/*
 * Declares the application-wide Dagger graph, built from AppModule, NetworkModule and LocalModule,
 * which supplies the Context, Gson, local storage objects and whatever NetworkModule provides.
 * Passing an instance of one of the listed classes to its matching inject overload fills that
 * instance's @Inject-annotated fields from the graph. The component must exist, built with an
 * AppModule holding the App, before any instance is injected. Bindings marked @Singleton are
 * shared by every object injected from the same component instance.
 */
package by.pribevia.cctv.di

import by.pribevia.cctv.network.NotificationService
import by.pribevia.cctv.ui.auth.AuthFragment
import by.pribevia.cctv.ui.auth.AuthPresenter
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.CamerasPresenter
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridPresenter
import by.pribevia.cctv.ui.cameras.childadaptergrid.CamerasGridAdapter
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListPresenter
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter
import by.pribevia.cctv.ui.cameras.choose.ChooseCamerasAdapter
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupPresenter
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentPresenter
import by.pribevia.cctv.ui.cameras.parentadapter.CamerasParentAdapter
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.cameras.searching.SearchPresenter
import by.pribevia.cctv.ui.cameras.types.AllCamerasFragment
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment
import by.pribevia.cctv.ui.cameras.types.GroupsCamerasFragment
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsFragment
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsPresenter
import by.pribevia.cctv.ui.events.pages.adapters.EventsAnalyticsChildAdapter
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsFragment
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsPresenter
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomFragment
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomPresenter
import by.pribevia.cctv.ui.events.pages.system.EventsSystemFragment
import by.pribevia.cctv.ui.events.pages.system.EventsSystemPresenter
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.extra.ExtraPresenter
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment
import by.pribevia.cctv.ui.intercom.call.IntercomCallingActivity
import by.pribevia.cctv.ui.intercom.call.IntercomCallingPresenter
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainFragment
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapter
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryFragment
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsFragment
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.main.MainPresenter
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.password.PasswordPresenter
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.report.ReportFragment
import by.pribevia.cctv.ui.report.ReportPresenter
import by.pribevia.cctv.ui.session.SessionFragment
import by.pribevia.cctv.ui.session.SessionPresenter
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment
import by.pribevia.cctv.ui.splash.SplashPresenter
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [(AppModule::class), (NetworkModule::class), (LocalModule::class)])
interface AppComponent {
    fun inject(service: NotificationService)
    fun inject(fragment: AuthFragment)
    /**
     * A presenter's injected fields are set only once that instance is passed here, so reading
     * them beforehand finds them unset.
     */
    fun inject(presenter: AuthPresenter)
    fun inject(fragment: CamerasFragment)
    fun inject(presenter: CamerasPresenter)
    fun inject(presenter: AdapterGridPresenter)
    /**
     * Adapters get the same field injection, so each new adapter instance needs its own call
     * before its injected fields are read.
     */
    fun inject(adapter: CamerasGridAdapter)
    fun inject(presenter: AdapterListPresenter)
    fun inject(adapter: CamerasListAdapter)
    fun inject(adapter: ChooseCamerasAdapter)
    fun inject(fragment: ChooseGroupFragment)
    fun inject(presenter: ChooseGroupPresenter)
    fun inject(presenter: AdapterParentPresenter)
    fun inject(adapter: CamerasParentAdapter)
    fun inject(fragment: SearchFragment)
    fun inject(presenter: SearchPresenter)
    fun inject(fragment: AllCamerasFragment)
    fun inject(fragment: FavoriteCamerasFragment)
    fun inject(fragment: GroupsCamerasFragment)
    fun inject(fragment: FiltersAnalyticsFragment)
    fun inject(presenter: FiltersAnalyticsPresenter)
    fun inject(adapter: EventsAnalyticsChildAdapter)
    fun inject(fragment: EventsAnalyticsFragment)
    fun inject(presenter: EventsAnalyticsPresenter)
    fun inject(fragment: EventsCustomFragment)
    fun inject(presenter: EventsCustomPresenter)
    fun inject(fragment: EventsSystemFragment)
    fun inject(presenter: EventsSystemPresenter)
    fun inject(fragment: ExtraFragment)
    fun inject(presenter: ExtraPresenter)
    fun inject(fragment: AddIntercomFragment)
    fun inject(fragment: AddVisitorFragment)
    /**
     * Activities take the same path: Dagger only assigns fields and calls no constructor or
     * lifecycle method, so injection has to happen before the first injected field is touched.
     */
    fun inject(activity: IntercomCallingActivity)
    fun inject(presenter: IntercomCallingPresenter)
    fun inject(fragment: IntercomsMainFragment)
    fun inject(adapter: IntercomsMainAdapter)
    fun inject(fragment: IntercomsVisitHistoryFragment)
    fun inject(fragment: IntercomsVisitorsFragment)
    fun inject(fragment: IntercomsSettingsFragment)
    fun inject(activity: MainActivity)
    fun inject(presenter: MainPresenter)
    fun inject(fragment: PasswordFragment)
    fun inject(presenter: PasswordPresenter)
    fun inject(fragment: PlayerFragment)
    fun inject(fragment: ReportFragment)
    fun inject(presenter: ReportPresenter)
    fun inject(fragment: SessionFragment)
    fun inject(presenter: SessionPresenter)
    fun inject(fragment: LanguageSettingsFragment)
    fun inject(presenter: SplashPresenter)
    fun inject(activity: SplashScreenActivity)
    /**
     * A new class that needs fields from this graph needs its own overload here; without one this
     * component cannot inject it.
     */
    fun inject(fragment: WidgetSettingsFragment)
}
