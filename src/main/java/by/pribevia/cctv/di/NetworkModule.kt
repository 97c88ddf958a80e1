/*
 * Supplies the app's dependency graph with its network stack and with the presenter behind each
 * screen contract. A Gson from the graph goes through ClientApi.provideRetrofit to build a
 * Retrofit. Retrofit turns the ApiClientObservable interface into a live client, and
 * NetworkManager wraps that client together with a Context. Each presenter method takes a concrete
 * presenter that Dagger builds elsewhere in the graph and returns it as its contract's Presenter
 * interface, so views depend only on the interface. None of the methods carries a scope
 * annotation, so Dagger calls them again for each request.
 */
package by.pribevia.cctv.di

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.NotificationService
import by.pribevia.cctv.ui.auth.AuthContract
import by.pribevia.cctv.ui.auth.AuthPresenter
import by.pribevia.cctv.ui.cameras.CamerasContract
import by.pribevia.cctv.ui.cameras.CamerasPresenter
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridContract
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridPresenter
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListContract
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListPresenter
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupContract
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupPresenter
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentContract
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentPresenter
import by.pribevia.cctv.ui.cameras.searching.SearchContract
import by.pribevia.cctv.ui.cameras.searching.SearchPresenter
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsContract
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsPresenter
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsContract
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsPresenter
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomContract
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomPresenter
import by.pribevia.cctv.ui.events.pages.system.EventsSystemContract
import by.pribevia.cctv.ui.events.pages.system.EventsSystemPresenter
import by.pribevia.cctv.ui.extra.ExtraContract
import by.pribevia.cctv.ui.extra.ExtraPresenter
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomContract
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomPresenter
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorContract
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorPresenter
import by.pribevia.cctv.ui.intercom.call.IntercomCallingContract
import by.pribevia.cctv.ui.intercom.call.IntercomCallingPresenter
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainContract
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainPresenter
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterContract
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterPresenter
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryContract
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryPresenter
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsContract
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsPresenter
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsContract
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsPresenter
import by.pribevia.cctv.ui.main.MainContract
import by.pribevia.cctv.ui.main.MainPresenter
import by.pribevia.cctv.ui.password.PasswordContract
import by.pribevia.cctv.ui.password.PasswordPresenter
import by.pribevia.cctv.ui.player.PlayerContract
import by.pribevia.cctv.ui.player.PlayerPresenter
import by.pribevia.cctv.ui.report.ReportContract
import by.pribevia.cctv.ui.report.ReportPresenter
import by.pribevia.cctv.ui.session.SessionContract
import by.pribevia.cctv.ui.session.SessionPresenter
import by.pribevia.cctv.ui.settings.language.LanguageSettingsContract
import by.pribevia.cctv.ui.settings.language.LanguageSettingsPresenter
import by.pribevia.cctv.ui.splash.SplashContract
import by.pribevia.cctv.ui.splash.SplashPresenter
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsContract
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsPresenter

import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.ApiClientObservable
import com.sysanex.aipixmobilesdk.ClientApi

import dagger.Module
import dagger.Provides

import javax.inject.Inject

import retrofit2.Retrofit

@Module
class NetworkModule @Inject constructor() {

    fun createServiceClient(): ApiClientObservable {
        return ClientApi.createServiceClient()
    }

    /**
     * Passes the given URL to ClientApi unchanged, which lets a caller build a client against a
     * server chosen at run time. Like the overload above, it stays outside the graph.
     */
    fun createServiceClient(url: String): ApiClientObservable {
        return ClientApi.createServiceClient(url)
    }


    /**
     * Every injected ApiClientObservable comes from here, not from createServiceClient.
     * Retrofit.create returns a proxy that implements the interface's annotated methods using this
     * Retrofit's base URL and converters.
     */
    @Provides
    fun provideRepoService(retrofit: Retrofit): ApiClientObservable {
        return retrofit.create(ApiClientObservable::class.java)
    }


    /**
     * The graph must bind Gson, or the component fails to compile. Because this method is
     * unscoped, each request for ApiClientObservable runs it again and builds a new Retrofit.
     */
    @Provides
    fun provideRetrofit(gson: Gson): Retrofit {
        return ClientApi.provideRetrofit(gson)
    }


    /**
     * This is the last link of the chain Gson, then Retrofit, then ApiClientObservable, then
     * NetworkManager. Context must also be bound somewhere in the component. The method is
     * unscoped, so each injection point gets its own NetworkManager built from a fresh client.
     */
    @Provides
    fun provideVideoApi(
        videoApiClient: ApiClientObservable, context: Context
    ): NetworkManager {
        return NetworkManager(videoApiClient, context)
    }


    /**
     * The presenter bindings from here down all follow the same pattern. Dagger must be able to
     * build the concrete presenter itself, and the method only narrows its type to the contract
     * interface. To swap the implementation for a contract, change just its one method. Two
     * methods returning the same interface would be a duplicate binding error.
     */
    @Provides
    fun provideMainPresenter(mainPresenter: MainPresenter): MainContract.Presenter {
        return mainPresenter
    }

    @Provides
    fun provideAuthPresenter(authPresenter: AuthPresenter): AuthContract.Presenter {
        return authPresenter
    }

    /**
     * Whoever asks for IntercomCallingContract.Presenter gets whatever IntercomCallingPresenter
     * instance the graph produces. Whether that is shared or new depends on how
     * IntercomCallingPresenter itself is scoped, because this method adds no scope.
     */
    @Provides
    fun provideIntercomCallingPresenter(intercomCallingPresenter: IntercomCallingPresenter): IntercomCallingContract.Presenter {
        return intercomCallingPresenter
    }

    @Provides
    fun providePlayerPresenter(playerPresenter: PlayerPresenter): PlayerContract.Presenter {
        return playerPresenter
    }

    @Provides
    fun provideSplashPresenter(splashPresenter: SplashPresenter): SplashContract.Presenter {
        return splashPresenter
    }

    @Provides
    fun provideCamerasPresenter(camerasPresenter: CamerasPresenter): CamerasContract.Presenter {
        return camerasPresenter
    }

    /**
     * Dagger keys bindings by return type, not by method name. This method is what supplies
     * AdapterListContract.Presenter.
     */
    @Provides
    fun provideLinearAdapterPresenter(adapterListPresenter: AdapterListPresenter): AdapterListContract.Presenter {
        return adapterListPresenter
    }

    @Provides
    fun provideGridAdapterPresenter(adapterGridPresenter: AdapterGridPresenter): AdapterGridContract.Presenter {
        return adapterGridPresenter
    }

    /**
     * In the same way, this is the single source of AdapterParentContract.Presenter, backed by
     * AdapterParentPresenter.
     */
    @Provides
    fun provideLinearGroupAdapterPresenter(adapterParentPresenter: AdapterParentPresenter): AdapterParentContract.Presenter {
        return adapterParentPresenter
    }

    @Provides
    fun provideEventsCustomPresenter(eventsCustomPresenter: EventsCustomPresenter): EventsCustomContract.Presenter {
        return eventsCustomPresenter
    }

    @Provides
    fun provideEventsAnalyticsPresenter(eventsAnalyticsPresenter: EventsAnalyticsPresenter): EventsAnalyticsContract.Presenter {
        return eventsAnalyticsPresenter
    }

    @Provides
    fun provideEventsSystemPresenter(eventsSystemPresenter: EventsSystemPresenter): EventsSystemContract.Presenter {
        return eventsSystemPresenter
    }

    /**
     * The filters presenter is bound separately from the three event page presenters above, so
     * each of them can be replaced on its own.
     */
    @Provides
    fun provideFiltersAnalyticsPresenter(filtersAnalyticsPresenter: FiltersAnalyticsPresenter): FiltersAnalyticsContract.Presenter {
        return filtersAnalyticsPresenter
    }

    @Provides
    fun provideExtraPresenter(extraPresenter: ExtraPresenter): ExtraContract.Presenter {
        return extraPresenter
    }

    @Provides
    fun providePasswordPresenter(passwordPresenter: PasswordPresenter): PasswordContract.Presenter {
        return passwordPresenter
    }

    @Provides
    fun provideLanguageSettingsPresenter(languageSettingsPresenter: LanguageSettingsPresenter): LanguageSettingsContract.Presenter {
        return languageSettingsPresenter
    }

    @Provides
    fun provideSearchPresenter(searchPresenter: SearchPresenter): SearchContract.Presenter {
        return searchPresenter
    }

    @Provides
    fun provideSessionPresenter(sessionPresenter: SessionPresenter): SessionContract.Presenter {
        return sessionPresenter
    }

    @Provides
    fun provideReportPresenter(reportPresenter: ReportPresenter): ReportContract.Presenter {
        return reportPresenter
    }

    /**
     * ChooseGroupContract.Presenter resolves here. Any class that injects the interface rather
     * than ChooseGroupPresenter goes through this method.
     */
    @Provides
    fun provideChooseGroupPresenter(chooseGroupPresenter: ChooseGroupPresenter): ChooseGroupContract.Presenter {
        return chooseGroupPresenter
    }

    @Provides
    fun provideIntercomsMainPresenter(intercomsMainPresenter: IntercomsMainPresenter): IntercomsMainContract.Presenter {
        return intercomsMainPresenter
    }

    @Provides
    fun provideIntercomsVisitorsPresenter(intercomsVisitorsPresenter: IntercomsVisitorsPresenter): IntercomsVisitorsContract.Presenter {
        return intercomsVisitorsPresenter
    }

    @Provides
    fun provideIntercomsVisitHistoryPresenter(intercomsVisitHistoryPresenter: IntercomsVisitHistoryPresenter): IntercomsVisitHistoryContract.Presenter {
        return intercomsVisitHistoryPresenter
    }

    /**
     * This binds IntercomsMainAdapterContract.Presenter. The parameter name drops the "s" of the
     * class name, but Dagger ignores parameter names and matches on the type alone.
     */
    @Provides
    fun provideIntercomMainAdapterPresenter(intercomMainAdapterPresenter: IntercomsMainAdapterPresenter): IntercomsMainAdapterContract.Presenter {
        return intercomMainAdapterPresenter
    }

    @Provides
    fun provideIntercomSettingsPresenter(intercomSettingsPresenter: IntercomsSettingsPresenter): IntercomsSettingsContract.Presenter {
        return intercomSettingsPresenter
    }

    @Provides
    fun provideAddVisitorPresenter(addVisitorPresenter: AddVisitorPresenter): AddVisitorContract.Presenter {
        return addVisitorPresenter
    }

    @Provides
    fun provideAddIntercomPresenter(addIntercomPresenter: AddIntercomPresenter): AddIntercomContract.Presenter {
        return addIntercomPresenter
    }

    /**
     * This is the last presenter binding. WidgetSettingsContract.Presenter follows the same
     * pattern: the graph builds WidgetSettingsPresenter, and this method returns it as the
     * interface.
     */
    @Provides
    fun provideWidgetSettingsPresenter(widgetSettingsPresenter: WidgetSettingsPresenter): WidgetSettingsContract.Presenter {
        return widgetSettingsPresenter
    }

    @Provides
    fun provideNotificationService(notificationService: NotificationService): NotificationService {
        return notificationService
    }

}
