/*
 * Builds and wires the app's object graph. A Builder collects the module instances, the
 * constructor stores them and sets up memoized providers for Gson, Context and the local database,
 * and each public inject method fills the fields of the screen, adapter, presenter or service
 * passed in. Network access follows a fixed chain: Gson feeds Retrofit, Retrofit feeds the
 * ApiClientObservable, and that plus the Context feeds NetworkManager. Local storage goes from the
 * database to LocalDao to LocalManager, and views receive a Contract.Presenter made by creating
 * the concrete presenter, injecting its managers, then passing it through a NetworkModule method.
 * Only the three DoubleCheck providers keep state between calls; every other getter asks the
 * modules again each time, and a component must come from builder().build() with an AppModule set.
 */
package by.pribevia.cctv.di;

import android.content.Context;

import by.pribevia.cctv.local.LocalDao;
import by.pribevia.cctv.local.LocalDatabase;
import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;
import by.pribevia.cctv.network.NotificationService;
import by.pribevia.cctv.network.NotificationService_MembersInjector;
import by.pribevia.cctv.ui.auth.AuthContract;
import by.pribevia.cctv.ui.auth.AuthFragment;
import by.pribevia.cctv.ui.auth.AuthFragment_MembersInjector;
import by.pribevia.cctv.ui.auth.AuthPresenter;
import by.pribevia.cctv.ui.auth.AuthPresenter_Factory;
import by.pribevia.cctv.ui.auth.AuthPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.CamerasContract;
import by.pribevia.cctv.ui.cameras.CamerasFragment;
import by.pribevia.cctv.ui.cameras.CamerasFragment_MembersInjector;
import by.pribevia.cctv.ui.cameras.CamerasPresenter;
import by.pribevia.cctv.ui.cameras.CamerasPresenter_Factory;
import by.pribevia.cctv.ui.cameras.CamerasPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridContract;
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridPresenter;
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridPresenter_Factory;
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.childadaptergrid.CamerasGridAdapter;
import by.pribevia.cctv.ui.cameras.childadaptergrid.CamerasGridAdapter_MembersInjector;
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListContract;
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListPresenter;
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListPresenter_Factory;
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter;
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter_MembersInjector;
import by.pribevia.cctv.ui.cameras.choose.ChooseCamerasAdapter;
import by.pribevia.cctv.ui.cameras.choose.ChooseCamerasAdapter_MembersInjector;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupContract;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupFragment_MembersInjector;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupPresenter;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupPresenter_Factory;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentContract;
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentPresenter;
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentPresenter_Factory;
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.parentadapter.CamerasParentAdapter;
import by.pribevia.cctv.ui.cameras.parentadapter.CamerasParentAdapter_MembersInjector;
import by.pribevia.cctv.ui.cameras.searching.SearchContract;
import by.pribevia.cctv.ui.cameras.searching.SearchFragment;
import by.pribevia.cctv.ui.cameras.searching.SearchFragment_MembersInjector;
import by.pribevia.cctv.ui.cameras.searching.SearchPresenter;
import by.pribevia.cctv.ui.cameras.searching.SearchPresenter_Factory;
import by.pribevia.cctv.ui.cameras.searching.SearchPresenter_MembersInjector;
import by.pribevia.cctv.ui.cameras.types.AllCamerasFragment;
import by.pribevia.cctv.ui.cameras.types.AllCamerasFragment_MembersInjector;
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment;
import by.pribevia.cctv.ui.cameras.types.FavoriteCamerasFragment_MembersInjector;
import by.pribevia.cctv.ui.cameras.types.GroupsCamerasFragment;
import by.pribevia.cctv.ui.cameras.types.GroupsCamerasFragment_MembersInjector;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsContract;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsFragment;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsFragment_MembersInjector;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsPresenter;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsPresenter_Factory;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsPresenter_MembersInjector;
import by.pribevia.cctv.ui.events.pages.adapters.EventsAnalyticsChildAdapter;
import by.pribevia.cctv.ui.events.pages.adapters.EventsAnalyticsChildAdapter_MembersInjector;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsContract;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsFragment;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsFragment_MembersInjector;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsPresenter;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsPresenter_Factory;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsPresenter_MembersInjector;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomContract;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomFragment;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomFragment_MembersInjector;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomPresenter;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomPresenter_Factory;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomPresenter_MembersInjector;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemContract;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemFragment;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemFragment_MembersInjector;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemPresenter;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemPresenter_Factory;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemPresenter_MembersInjector;
import by.pribevia.cctv.ui.extra.ExtraContract;
import by.pribevia.cctv.ui.extra.ExtraFragment;
import by.pribevia.cctv.ui.extra.ExtraFragment_MembersInjector;
import by.pribevia.cctv.ui.extra.ExtraPresenter;
import by.pribevia.cctv.ui.extra.ExtraPresenter_Factory;
import by.pribevia.cctv.ui.extra.ExtraPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomContract;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomFragment_MembersInjector;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomPresenter;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomPresenter_Factory;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorContract;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorFragment_MembersInjector;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorPresenter;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorPresenter_Factory;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingActivity;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingActivity_MembersInjector;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingContract;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingPresenter;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingPresenter_Factory;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainContract;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainFragment;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainFragment_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainPresenter;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainPresenter_Factory;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapter;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterContract;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterPresenter;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterPresenter_Factory;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapter_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryContract;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryFragment;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryFragment_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryPresenter;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryPresenter_Factory;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsContract;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsFragment;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsFragment_MembersInjector;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsPresenter;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsPresenter_Factory;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsPresenter_MembersInjector;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsContract;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsFragment_MembersInjector;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsPresenter;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsPresenter_Factory;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsPresenter_MembersInjector;
import by.pribevia.cctv.ui.main.MainActivity;
import by.pribevia.cctv.ui.main.MainActivity_MembersInjector;
import by.pribevia.cctv.ui.main.MainContract;
import by.pribevia.cctv.ui.main.MainPresenter;
import by.pribevia.cctv.ui.main.MainPresenter_Factory;
import by.pribevia.cctv.ui.main.MainPresenter_MembersInjector;
import by.pribevia.cctv.ui.password.PasswordContract;
import by.pribevia.cctv.ui.password.PasswordFragment;
import by.pribevia.cctv.ui.password.PasswordFragment_MembersInjector;
import by.pribevia.cctv.ui.password.PasswordPresenter;
import by.pribevia.cctv.ui.password.PasswordPresenter_Factory;
import by.pribevia.cctv.ui.password.PasswordPresenter_MembersInjector;
import by.pribevia.cctv.ui.player.PlayerContract;
import by.pribevia.cctv.ui.player.PlayerFragment;
import by.pribevia.cctv.ui.player.PlayerFragment_MembersInjector;
import by.pribevia.cctv.ui.player.PlayerPresenter;
import by.pribevia.cctv.ui.player.PlayerPresenter_Factory;
import by.pribevia.cctv.ui.player.PlayerPresenter_MembersInjector;
import by.pribevia.cctv.ui.report.ReportContract;
import by.pribevia.cctv.ui.report.ReportFragment;
import by.pribevia.cctv.ui.report.ReportFragment_MembersInjector;
import by.pribevia.cctv.ui.report.ReportPresenter;
import by.pribevia.cctv.ui.report.ReportPresenter_Factory;
import by.pribevia.cctv.ui.report.ReportPresenter_MembersInjector;
import by.pribevia.cctv.ui.session.SessionContract;
import by.pribevia.cctv.ui.session.SessionFragment;
import by.pribevia.cctv.ui.session.SessionFragment_MembersInjector;
import by.pribevia.cctv.ui.session.SessionPresenter;
import by.pribevia.cctv.ui.session.SessionPresenter_Factory;
import by.pribevia.cctv.ui.session.SessionPresenter_MembersInjector;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsContract;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsFragment_MembersInjector;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsPresenter;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsPresenter_Factory;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsPresenter_MembersInjector;
import by.pribevia.cctv.ui.splash.SplashContract;
import by.pribevia.cctv.ui.splash.SplashPresenter;
import by.pribevia.cctv.ui.splash.SplashPresenter_Factory;
import by.pribevia.cctv.ui.splash.SplashPresenter_MembersInjector;
import by.pribevia.cctv.ui.splash.SplashScreenActivity;
import by.pribevia.cctv.ui.splash.SplashScreenActivity_MembersInjector;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsContract;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsFragment_MembersInjector;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsPresenter;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsPresenter_Factory;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsPresenter_MembersInjector;

import com.google.gson.Gson;
import com.sysanex.aipixmobilesdk.ApiClientObservable;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Owns the module references and three memoized providers. Each built component memoizes its own
 * Gson, Context and database, so building two components calls the AppModule and LocalModule
 * provide methods once per component rather than once overall.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Module supplying the Retrofit, API client, NetworkManager and every presenter wrap. It is set
   * once in initialize and is never null there, because build supplies a default instance when
   * none was given.
   */
  private NetworkModule networkModule;

  /**
   * Memoized Gson source. The first get() calls the AppModule factory, and later calls return that
   * same object for the life of this component.
   */
  private Provider<Gson> providesGsonProvider;

  /**
   * Memoized Context, read by getNetworkManager on every call and handed as a provider object to
   * the database factory.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Module for local storage. Like networkModule it is defaulted in build when the caller did not
   * set one.
   */
  private LocalModule localModule;

  /**
   * Memoized LocalDatabase. Nothing opens it until the first getLocalDao call, and every later
   * call reuses the same database for this component.
   */
  private Provider<LocalDatabase> provideLocalDatabaseProvider;

  /**
   * Private, so instances only come from Builder.build, which has already checked appModule and
   * filled in the default modules that initialize reads.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for creating a component. Callers must set an AppModule on the returned Builder
   * before calling build, or build throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Hands the memoized Gson to NetworkModule to obtain a Retrofit. Nothing here caches the result,
   * so each call asks the module again.
   */
  private Retrofit getRetrofit() {
    return NetworkModule_ProvideRetrofitFactory.proxyProvideRetrofit(
        networkModule, providesGsonProvider.get());
  }

  /**
   * Second link of the network chain. It calls getRetrofit afresh on every use and passes that
   * Retrofit to the module to get the ApiClientObservable.
   */
  private ApiClientObservable getApiClientObservable() {
    return NetworkModule_ProvideRepoServiceFactory.proxyProvideRepoService(
        networkModule, getRetrofit());
  }

  /**
   * Produces the NetworkManager used by the presenter injectors and by several views directly.
   * Each call reruns the whole chain: getRetrofit, then getApiClientObservable, then the module
   * with the memoized Context. For example, injecting a SplashScreenActivity calls this twice,
   * once for its presenter and once for the activity's own field; whether both calls yield one
   * object is left to NetworkModule.
   */
  private NetworkManager getNetworkManager() {
    return NetworkModule_ProvideVideoApiFactory.proxyProvideVideoApi(
        networkModule, getApiClientObservable(), provideContextProvider.get());
  }

  /**
   * Two-step creation: the factory yields a MainPresenter, then injectMainPresenter sets its API
   * manager. Callers of this getter therefore never receive a presenter whose field is still
   * unset.
   */
  private MainPresenter getMainPresenter() {
    return injectMainPresenter(MainPresenter_Factory.newMainPresenter());
  }

  /**
   * Turns the concrete presenter into the MainContract.Presenter that the activity field expects
   * by passing it through NetworkModule. A new concrete presenter and network chain are built on
   * every call, so each injected MainActivity gets its own.
   */
  private MainContract.Presenter getMainContractPresenter() {
    return NetworkModule_ProvideMainPresenterFactory.proxyProvideMainPresenter(
        networkModule, getMainPresenter());
  }

  /**
   * Same pattern as the Main presenter: factory instance first, then its API manager is set.
   */
  private SplashPresenter getSplashPresenter() {
    return injectSplashPresenter(SplashPresenter_Factory.newSplashPresenter());
  }

  /**
   * Called only from injectSplashScreenActivity. The module decides what SplashContract.Presenter
   * it returns for the given SplashPresenter.
   */
  private SplashContract.Presenter getSplashContractPresenter() {
    return NetworkModule_ProvideSplashPresenterFactory.proxyProvideSplashPresenter(
        networkModule, getSplashPresenter());
  }

  /**
   * Factory-made calling presenter whose API manager is injected before it leaves this method.
   */
  private IntercomCallingPresenter getIntercomCallingPresenter() {
    return injectIntercomCallingPresenter(IntercomCallingPresenter_Factory.newIntercomCallingPresenter());
  }

  /**
   * Supplies IntercomCallingActivity. Every activity injection builds a fresh presenter and runs
   * the network chain again.
   */
  private IntercomCallingContract.Presenter getIntercomCallingContractPresenter() {
    return NetworkModule_ProvideIntercomCallingPresenterFactory.proxyProvideIntercomCallingPresenter(
        networkModule, getIntercomCallingPresenter());
  }

  /**
   * Auth presenter, created by its factory and given only the API manager.
   */
  private AuthPresenter getAuthPresenter() {
    return injectAuthPresenter(AuthPresenter_Factory.newAuthPresenter());
  }

  /**
   * Passes the injected AuthPresenter through NetworkModule to fill AuthFragment's presenter
   * field.
   */
  private AuthContract.Presenter getAuthContractPresenter() {
    return NetworkModule_ProvideAuthPresenterFactory.proxyProvideAuthPresenter(
        networkModule, getAuthPresenter());
  }

  /**
   * Reads the memoized database, so the first call here is what creates the LocalDatabase. The DAO
   * itself is requested from LocalModule on every call.
   */
  private LocalDao getLocalDao() {
    return LocalModule_ProvideLocalDaoFactory.proxyProvideLocalDao(
        localModule, provideLocalDatabaseProvider.get());
  }

  /**
   * Wraps a freshly requested LocalDao into a LocalManager through LocalModule. It is used by the
   * cameras, intercoms-main, events-system and adapter presenters, and directly by the all,
   * favorite and groups camera fragments.
   */
  private LocalManager getLocalManager() {
    return LocalModule_ProvideLocalManagerFactory.proxyProvideLocalManager(
        localModule, getLocalDao());
  }

  /**
   * Unlike most presenters here, this one receives both the API manager and a LocalManager before
   * it is returned.
   */
  private CamerasPresenter getCamerasPresenter() {
    return injectCamerasPresenter(CamerasPresenter_Factory.newCamerasPresenter());
  }

  /**
   * Given to CamerasFragment. The presenter is new on each call, but the LocalManager inside it
   * sits on the component's single memoized database.
   */
  private CamerasContract.Presenter getCamerasContractPresenter() {
    return NetworkModule_ProvideCamerasPresenterFactory.proxyProvideCamerasPresenter(
        networkModule, getCamerasPresenter());
  }

  /**
   * Extra screen presenter with only the API manager set.
   */
  private ExtraPresenter getExtraPresenter() {
    return injectExtraPresenter(ExtraPresenter_Factory.newExtraPresenter());
  }

  /**
   * Wraps the Extra presenter through NetworkModule for ExtraFragment.
   */
  private ExtraContract.Presenter getExtraContractPresenter() {
    return NetworkModule_ProvideExtraPresenterFactory.proxyProvideExtraPresenter(
        networkModule, getExtraPresenter());
  }

  /**
   * Player presenter, injected with the API manager only.
   */
  private PlayerPresenter getPlayerPresenter() {
    return injectPlayerPresenter(PlayerPresenter_Factory.newPlayerPresenter());
  }

  /**
   * Supplies PlayerFragment. This class has no inject(PlayerPresenter), so here that presenter's
   * field is set only along this path.
   */
  private PlayerContract.Presenter getPlayerContractPresenter() {
    return NetworkModule_ProvidePlayerPresenterFactory.proxyProvidePlayerPresenter(
        networkModule, getPlayerPresenter());
  }

  /**
   * Password presenter, API manager only.
   */
  private PasswordPresenter getPasswordPresenter() {
    return injectPasswordPresenter(PasswordPresenter_Factory.newPasswordPresenter());
  }

  /**
   * Wraps the Password presenter for PasswordFragment.
   */
  private PasswordContract.Presenter getPasswordContractPresenter() {
    return NetworkModule_ProvidePasswordPresenterFactory.proxyProvidePasswordPresenter(
        networkModule, getPasswordPresenter());
  }

  /**
   * Language settings presenter, injected with the API manager.
   */
  private LanguageSettingsPresenter getLanguageSettingsPresenter() {
    return injectLanguageSettingsPresenter(LanguageSettingsPresenter_Factory.newLanguageSettingsPresenter());
  }

  /**
   * Supplies LanguageSettingsFragment through the matching NetworkModule method.
   */
  private LanguageSettingsContract.Presenter getLanguageSettingsContractPresenter() {
    return NetworkModule_ProvideLanguageSettingsPresenterFactory.proxyProvideLanguageSettingsPresenter(
        networkModule, getLanguageSettingsPresenter());
  }

  /**
   * Search presenter, API manager only.
   */
  private SearchPresenter getSearchPresenter() {
    return injectSearchPresenter(SearchPresenter_Factory.newSearchPresenter());
  }

  /**
   * Wraps the Search presenter for SearchFragment.
   */
  private SearchContract.Presenter getSearchContractPresenter() {
    return NetworkModule_ProvideSearchPresenterFactory.proxyProvideSearchPresenter(
        networkModule, getSearchPresenter());
  }

  /**
   * Session presenter, API manager only.
   */
  private SessionPresenter getSessionPresenter() {
    return injectSessionPresenter(SessionPresenter_Factory.newSessionPresenter());
  }

  /**
   * Wraps the Session presenter for SessionFragment.
   */
  private SessionContract.Presenter getSessionContractPresenter() {
    return NetworkModule_ProvideSessionPresenterFactory.proxyProvideSessionPresenter(
        networkModule, getSessionPresenter());
  }

  /**
   * Report presenter, API manager only.
   */
  private ReportPresenter getReportPresenter() {
    return injectReportPresenter(ReportPresenter_Factory.newReportPresenter());
  }

  /**
   * Wraps the Report presenter for ReportFragment.
   */
  private ReportContract.Presenter getReportContractPresenter() {
    return NetworkModule_ProvideReportPresenterFactory.proxyProvideReportPresenter(
        networkModule, getReportPresenter());
  }

  /**
   * Choose-group presenter with its own API manager. ChooseGroupFragment also gets a separately
   * requested NetworkManager alongside it.
   */
  private ChooseGroupPresenter getChooseGroupPresenter() {
    return injectChooseGroupPresenter(ChooseGroupPresenter_Factory.newChooseGroupPresenter());
  }

  /**
   * Wraps the choose-group presenter for ChooseGroupFragment.
   */
  private ChooseGroupContract.Presenter getChooseGroupContractPresenter() {
    return NetworkModule_ProvideChooseGroupPresenterFactory.proxyProvideChooseGroupPresenter(
        networkModule, getChooseGroupPresenter());
  }

  /**
   * Intercoms main presenter, which receives both the API manager and a LocalManager.
   */
  private IntercomsMainPresenter getIntercomsMainPresenter() {
    return injectIntercomsMainPresenter(IntercomsMainPresenter_Factory.newIntercomsMainPresenter());
  }

  /**
   * Wraps the intercoms main presenter for IntercomsMainFragment.
   */
  private IntercomsMainContract.Presenter getIntercomsMainContractPresenter() {
    return NetworkModule_ProvideIntercomsMainPresenterFactory.proxyProvideIntercomsMainPresenter(
        networkModule, getIntercomsMainPresenter());
  }

  /**
   * Visitors presenter, API manager only.
   */
  private IntercomsVisitorsPresenter getIntercomsVisitorsPresenter() {
    return injectIntercomsVisitorsPresenter(IntercomsVisitorsPresenter_Factory.newIntercomsVisitorsPresenter());
  }

  /**
   * Wraps the visitors presenter for IntercomsVisitorsFragment.
   */
  private IntercomsVisitorsContract.Presenter getIntercomsVisitorsContractPresenter() {
    return NetworkModule_ProvideIntercomsVisitorsPresenterFactory.proxyProvideIntercomsVisitorsPresenter(
        networkModule, getIntercomsVisitorsPresenter());
  }

  /**
   * Visit history presenter, API manager only.
   */
  private IntercomsVisitHistoryPresenter getIntercomsVisitHistoryPresenter() {
    return injectIntercomsVisitHistoryPresenter(IntercomsVisitHistoryPresenter_Factory.newIntercomsVisitHistoryPresenter());
  }

  /**
   * Wraps the visit history presenter for IntercomsVisitHistoryFragment.
   */
  private IntercomsVisitHistoryContract.Presenter getIntercomsVisitHistoryContractPresenter() {
    return NetworkModule_ProvideIntercomsVisitHistoryPresenterFactory.proxyProvideIntercomsVisitHistoryPresenter(
        networkModule, getIntercomsVisitHistoryPresenter());
  }

  /**
   * Intercom settings presenter, API manager only.
   */
  private IntercomsSettingsPresenter getIntercomsSettingsPresenter() {
    return injectIntercomsSettingsPresenter(IntercomsSettingsPresenter_Factory.newIntercomsSettingsPresenter());
  }

  /**
   * Wraps the intercom settings presenter for IntercomsSettingsFragment.
   */
  private IntercomsSettingsContract.Presenter getIntercomsSettingsContractPresenter() {
    return NetworkModule_ProvideIntercomSettingsPresenterFactory.proxyProvideIntercomSettingsPresenter(
        networkModule, getIntercomsSettingsPresenter());
  }

  /**
   * Add-visitor presenter, API manager only.
   */
  private AddVisitorPresenter getAddVisitorPresenter() {
    return injectAddVisitorPresenter(AddVisitorPresenter_Factory.newAddVisitorPresenter());
  }

  /**
   * Wraps the add-visitor presenter for AddVisitorFragment.
   */
  private AddVisitorContract.Presenter getAddVisitorContractPresenter() {
    return NetworkModule_ProvideAddVisitorPresenterFactory.proxyProvideAddVisitorPresenter(
        networkModule, getAddVisitorPresenter());
  }

  /**
   * Add-intercom presenter, API manager only.
   */
  private AddIntercomPresenter getAddIntercomPresenter() {
    return injectAddIntercomPresenter(AddIntercomPresenter_Factory.newAddIntercomPresenter());
  }

  /**
   * Wraps the add-intercom presenter for AddIntercomFragment.
   */
  private AddIntercomContract.Presenter getAddIntercomContractPresenter() {
    return NetworkModule_ProvideAddIntercomPresenterFactory.proxyProvideAddIntercomPresenter(
        networkModule, getAddIntercomPresenter());
  }

  /**
   * Widget settings presenter, API manager only.
   */
  private WidgetSettingsPresenter getWidgetSettingsPresenter() {
    return injectWidgetSettingsPresenter(WidgetSettingsPresenter_Factory.newWidgetSettingsPresenter());
  }

  /**
   * Wraps the widget settings presenter for WidgetSettingsFragment.
   */
  private WidgetSettingsContract.Presenter getWidgetSettingsContractPresenter() {
    return NetworkModule_ProvideWidgetSettingsPresenterFactory.proxyProvideWidgetSettingsPresenter(
        networkModule, getWidgetSettingsPresenter());
  }

  /**
   * Custom events presenter, API manager only.
   */
  private EventsCustomPresenter getEventsCustomPresenter() {
    return injectEventsCustomPresenter(EventsCustomPresenter_Factory.newEventsCustomPresenter());
  }

  /**
   * Wraps the custom events presenter for EventsCustomFragment.
   */
  private EventsCustomContract.Presenter getEventsCustomContractPresenter() {
    return NetworkModule_ProvideEventsCustomPresenterFactory.proxyProvideEventsCustomPresenter(
        networkModule, getEventsCustomPresenter());
  }

  /**
   * Analytics events presenter, API manager only.
   */
  private EventsAnalyticsPresenter getEventsAnalyticsPresenter() {
    return injectEventsAnalyticsPresenter(EventsAnalyticsPresenter_Factory.newEventsAnalyticsPresenter());
  }

  /**
   * Wraps the analytics events presenter for EventsAnalyticsFragment.
   */
  private EventsAnalyticsContract.Presenter getEventsAnalyticsContractPresenter() {
    return NetworkModule_ProvideEventsAnalyticsPresenterFactory.proxyProvideEventsAnalyticsPresenter(
        networkModule, getEventsAnalyticsPresenter());
  }

  /**
   * System events presenter, which gets both managers, so it can reach the network and the local
   * database.
   */
  private EventsSystemPresenter getEventsSystemPresenter() {
    return injectEventsSystemPresenter(EventsSystemPresenter_Factory.newEventsSystemPresenter());
  }

  /**
   * Wraps the system events presenter for EventsSystemFragment.
   */
  private EventsSystemContract.Presenter getEventsSystemContractPresenter() {
    return NetworkModule_ProvideEventsSystemPresenterFactory.proxyProvideEventsSystemPresenter(
        networkModule, getEventsSystemPresenter());
  }

  /**
   * Analytics filters presenter, API manager only.
   */
  private FiltersAnalyticsPresenter getFiltersAnalyticsPresenter() {
    return injectFiltersAnalyticsPresenter(FiltersAnalyticsPresenter_Factory.newFiltersAnalyticsPresenter());
  }

  /**
   * Wraps the filters presenter for FiltersAnalyticsFragment, which also holds its own
   * NetworkManager.
   */
  private FiltersAnalyticsContract.Presenter getFiltersAnalyticsContractPresenter() {
    return NetworkModule_ProvideFiltersAnalyticsPresenterFactory.proxyProvideFiltersAnalyticsPresenter(
        networkModule, getFiltersAnalyticsPresenter());
  }

  /**
   * List adapter presenter with both the API manager and a LocalManager.
   */
  private AdapterListPresenter getAdapterListPresenter() {
    return injectAdapterListPresenter(AdapterListPresenter_Factory.newAdapterListPresenter());
  }

  /**
   * Wraps the list adapter presenter for CamerasListAdapter.
   */
  private AdapterListContract.Presenter getAdapterListContractPresenter() {
    return NetworkModule_ProvideLinearAdapterPresenterFactory.proxyProvideLinearAdapterPresenter(
        networkModule, getAdapterListPresenter());
  }

  /**
   * Parent adapter presenter with both managers.
   */
  private AdapterParentPresenter getAdapterParentPresenter() {
    return injectAdapterParentPresenter(AdapterParentPresenter_Factory.newAdapterParentPresenter());
  }

  /**
   * Serves two adapters, CamerasParentAdapter and ChooseCamerasAdapter. Each of their injections
   * calls this getter anew, so they get separate presenter instances built the same way.
   */
  private AdapterParentContract.Presenter getAdapterParentContractPresenter() {
    return NetworkModule_ProvideLinearGroupAdapterPresenterFactory.proxyProvideLinearGroupAdapterPresenter(
        networkModule, getAdapterParentPresenter());
  }

  /**
   * Grid adapter presenter with both managers.
   */
  private AdapterGridPresenter getAdapterGridPresenter() {
    return injectAdapterGridPresenter(AdapterGridPresenter_Factory.newAdapterGridPresenter());
  }

  /**
   * Wraps the grid adapter presenter for CamerasGridAdapter.
   */
  private AdapterGridContract.Presenter getAdapterGridContractPresenter() {
    return NetworkModule_ProvideGridAdapterPresenterFactory.proxyProvideGridAdapterPresenter(
        networkModule, getAdapterGridPresenter());
  }

  /**
   * Intercoms main adapter presenter with both managers.
   */
  private IntercomsMainAdapterPresenter getIntercomsMainAdapterPresenter() {
    return injectIntercomsMainAdapterPresenter(IntercomsMainAdapterPresenter_Factory.newIntercomsMainAdapterPresenter());
  }

  /**
   * Wraps the adapter presenter for IntercomsMainAdapter.
   */
  private IntercomsMainAdapterContract.Presenter getIntercomsMainAdapterContractPresenter() {
    return NetworkModule_ProvideIntercomMainAdapterPresenterFactory.proxyProvideIntercomMainAdapterPresenter(
        networkModule, getIntercomsMainAdapterPresenter());
  }

  /**
   * Copies the modules from the Builder and creates the three memoized providers; it runs once,
   * from the constructor. The context provider must be assigned before the database provider,
   * because the database factory receives that provider object. Swapping the order would hand the
   * factory a null field.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Builder.build has already replaced a missing networkModule with a default, so a module is
    // always present here.
    this.networkModule = builder.networkModule;
    // Gson and Context both come from the same AppModule. DoubleCheck makes every get() after the
    // first return the cached value, and it initializes the value thread-safely.
    this.providesGsonProvider =
        DoubleCheck.provider(AppModule_ProvidesGsonFactory.create(builder.appModule));
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.localModule = builder.localModule;
    // The database factory holds the Context provider rather than a Context, so no Context is
    // fetched until the database is first needed.
    this.provideLocalDatabaseProvider =
        DoubleCheck.provider(
            LocalModule_ProvideLocalDatabaseFactory.create(
                builder.localModule, provideContextProvider));
  }

  /**
   * Each public inject method delegates to a private injector that sets the fields of the given
   * instance and returns it; the return value is dropped here.
   */
  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  /**
   * The splash activity receives both a presenter and its own API manager.
   */
  @Override
  public void inject(SplashScreenActivity activity) {
    injectSplashScreenActivity(activity);
  }

  /**
   * The calling activity receives only its wrapped presenter.
   */
  @Override
  public void inject(IntercomCallingActivity activity) {
    injectIntercomCallingActivity(activity);
  }

  /**
   * Fragment injection fills the presenter field with a presenter whose managers were set
   * beforehand, so the fragment can use it at once.
   */
  @Override
  public void inject(AuthFragment fragment) {
    injectAuthFragment(fragment);
  }

  @Override
  public void inject(CamerasFragment fragment) {
    injectCamerasFragment(fragment);
  }

  /**
   * AllCamerasFragment gets only a LocalManager from this component, with no presenter and no
   * NetworkManager.
   */
  @Override
  public void inject(AllCamerasFragment fragment) {
    injectAllCamerasFragment(fragment);
  }

  /**
   * Like the all-cameras fragment, the favorite fragment receives only a LocalManager.
   */
  @Override
  public void inject(FavoriteCamerasFragment fragment) {
    injectFavoriteCamerasFragment(fragment);
  }

  /**
   * The groups fragment receives both managers directly and no presenter.
   */
  @Override
  public void inject(GroupsCamerasFragment fragment) {
    injectGroupsCamerasFragment(fragment);
  }

  @Override
  public void inject(ExtraFragment fragment) {
    injectExtraFragment(fragment);
  }

  @Override
  public void inject(PlayerFragment fragment) {
    injectPlayerFragment(fragment);
  }

  @Override
  public void inject(PasswordFragment fragment) {
    injectPasswordFragment(fragment);
  }

  @Override
  public void inject(LanguageSettingsFragment fragment) {
    injectLanguageSettingsFragment(fragment);
  }

  @Override
  public void inject(SearchFragment fragment) {
    injectSearchFragment(fragment);
  }

  @Override
  public void inject(SessionFragment fragment) {
    injectSessionFragment(fragment);
  }

  @Override
  public void inject(ReportFragment fragment) {
    injectReportFragment(fragment);
  }

  /**
   * ChooseGroupFragment receives an API manager as well as its presenter.
   */
  @Override
  public void inject(ChooseGroupFragment fragment) {
    injectChooseGroupFragment(fragment);
  }

  @Override
  public void inject(IntercomsMainFragment fragment) {
    injectIntercomsMainFragment(fragment);
  }

  @Override
  public void inject(IntercomsVisitorsFragment fragment) {
    injectIntercomsVisitorsFragment(fragment);
  }

  @Override
  public void inject(IntercomsVisitHistoryFragment fragment) {
    injectIntercomsVisitHistoryFragment(fragment);
  }

  @Override
  public void inject(IntercomsSettingsFragment fragment) {
    injectIntercomsSettingsFragment(fragment);
  }

  @Override
  public void inject(AddVisitorFragment fragment) {
    injectAddVisitorFragment(fragment);
  }

  @Override
  public void inject(AddIntercomFragment fragment) {
    injectAddIntercomFragment(fragment);
  }

  @Override
  public void inject(WidgetSettingsFragment fragment) {
    injectWidgetSettingsFragment(fragment);
  }

  @Override
  public void inject(EventsCustomFragment fragment) {
    injectEventsCustomFragment(fragment);
  }

  @Override
  public void inject(EventsAnalyticsFragment fragment) {
    injectEventsAnalyticsFragment(fragment);
  }

  @Override
  public void inject(EventsSystemFragment fragment) {
    injectEventsSystemFragment(fragment);
  }

  /**
   * The filters fragment, like the choose-group one, receives an API manager and a presenter.
   */
  @Override
  public void inject(FiltersAnalyticsFragment fragment) {
    injectFiltersAnalyticsFragment(fragment);
  }

  /**
   * The list, parent, grid, choose and intercoms adapters each receive a presenter, while the
   * events child adapter receives only an API manager.
   */
  @Override
  public void inject(CamerasListAdapter adapter) {
    injectCamerasListAdapter(adapter);
  }

  @Override
  public void inject(CamerasParentAdapter adapter) {
    injectCamerasParentAdapter(adapter);
  }

  @Override
  public void inject(CamerasGridAdapter adapter) {
    injectCamerasGridAdapter(adapter);
  }

  /**
   * ChooseCamerasAdapter is filled with the parent adapter's presenter type, not a type of its
   * own.
   */
  @Override
  public void inject(ChooseCamerasAdapter adapter) {
    injectChooseCamerasAdapter(adapter);
  }

  @Override
  public void inject(EventsAnalyticsChildAdapter adapter) {
    injectEventsAnalyticsChildAdapter(adapter);
  }

  @Override
  public void inject(IntercomsMainAdapter adapter) {
    injectIntercomsMainAdapter(adapter);
  }

  /**
   * Injects presenters created elsewhere. It sets the same fields the private getters set on
   * factory-made presenters, but skips the NetworkModule wrap, because the caller already holds
   * the concrete object.
   */
  @Override
  public void inject(MainPresenter presenter) {
    injectMainPresenter(presenter);
  }

  @Override
  public void inject(AuthPresenter presenter) {
    injectAuthPresenter(presenter);
  }

  @Override
  public void inject(SplashPresenter presenter) {
    injectSplashPresenter(presenter);
  }

  @Override
  public void inject(IntercomCallingPresenter presenter) {
    injectIntercomCallingPresenter(presenter);
  }

  @Override
  public void inject(CamerasPresenter presenter) {
    injectCamerasPresenter(presenter);
  }

  @Override
  public void inject(ExtraPresenter presenter) {
    injectExtraPresenter(presenter);
  }

  @Override
  public void inject(PasswordPresenter presenter) {
    injectPasswordPresenter(presenter);
  }

  @Override
  public void inject(SearchPresenter presenter) {
    injectSearchPresenter(presenter);
  }

  @Override
  public void inject(SessionPresenter presenter) {
    injectSessionPresenter(presenter);
  }

  @Override
  public void inject(ReportPresenter presenter) {
    injectReportPresenter(presenter);
  }

  @Override
  public void inject(EventsCustomPresenter presenter) {
    injectEventsCustomPresenter(presenter);
  }

  @Override
  public void inject(EventsAnalyticsPresenter presenter) {
    injectEventsAnalyticsPresenter(presenter);
  }

  @Override
  public void inject(EventsSystemPresenter presenter) {
    injectEventsSystemPresenter(presenter);
  }

  @Override
  public void inject(FiltersAnalyticsPresenter presenter) {
    injectFiltersAnalyticsPresenter(presenter);
  }

  @Override
  public void inject(AdapterListPresenter presenter) {
    injectAdapterListPresenter(presenter);
  }

  @Override
  public void inject(AdapterParentPresenter presenter) {
    injectAdapterParentPresenter(presenter);
  }

  @Override
  public void inject(AdapterGridPresenter presenter) {
    injectAdapterGridPresenter(presenter);
  }

  @Override
  public void inject(ChooseGroupPresenter presenter) {
    injectChooseGroupPresenter(presenter);
  }

  /**
   * The notification service receives only the API manager.
   */
  @Override
  public void inject(NotificationService service) {
    injectNotificationService(service);
  }

  /**
   * Sets the API manager on an existing MainPresenter. Both the getter path and the public
   * inject(MainPresenter) go through it.
   */
  private MainPresenter injectMainPresenter(MainPresenter instance) {
    MainPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Building the presenter inside this call means every injected activity gets a distinct
   * presenter and a separate run of the network chain.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectPresenter(instance, getMainContractPresenter());
    return instance;
  }

  /**
   * Shared by getSplashPresenter and the public inject(SplashPresenter); it sets one field and
   * returns the same instance.
   */
  private SplashPresenter injectSplashPresenter(SplashPresenter instance) {
    SplashPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Sets the presenter first, then the API manager. Each step calls getNetworkManager on its own,
   * so the activity and its presenter each hold whatever the module returned for that call.
   */
  private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
    SplashScreenActivity_MembersInjector.injectPresenter(instance, getSplashContractPresenter());
    SplashScreenActivity_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills the calling presenter's API manager, for both the getter and the public inject path.
   */
  private IntercomCallingPresenter injectIntercomCallingPresenter(IntercomCallingPresenter instance
      ) {
    IntercomCallingPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * The calling activity's only field is its presenter, built fresh per injection.
   */
  private IntercomCallingActivity injectIntercomCallingActivity(IntercomCallingActivity instance) {
    IntercomCallingActivity_MembersInjector.injectPresenter(instance, getIntercomCallingContractPresenter());
    return instance;
  }

  /**
   * Sets the auth presenter's API manager.
   */
  private AuthPresenter injectAuthPresenter(AuthPresenter instance) {
    AuthPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * AuthFragment gets a presenter from getAuthContractPresenter, which already carries its
   * NetworkManager.
   */
  private AuthFragment injectAuthFragment(AuthFragment instance) {
    AuthFragment_MembersInjector.injectPresenter(instance, getAuthContractPresenter());
    return instance;
  }

  /**
   * The two getters share no state apart from the memoized providers, so the order of these two
   * assignments has no effect on the result.
   */
  private CamerasPresenter injectCamerasPresenter(CamerasPresenter instance) {
    CamerasPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    CamerasPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * CamerasFragment gets only the wrapped presenter; its managers live inside the presenter.
   */
  private CamerasFragment injectCamerasFragment(CamerasFragment instance) {
    CamerasFragment_MembersInjector.injectPresenter(instance, getCamerasContractPresenter());
    return instance;
  }

  /**
   * The only field set is the LocalManager, which leads back to the memoized database.
   */
  private AllCamerasFragment injectAllCamerasFragment(AllCamerasFragment instance) {
    AllCamerasFragment_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * Same as the all-cameras injector: a single LocalManager field.
   */
  private FavoriteCamerasFragment injectFavoriteCamerasFragment(FavoriteCamerasFragment instance) {
    FavoriteCamerasFragment_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * The groups fragment receives network and local managers directly, the only camera-type
   * fragment here that gets both.
   */
  private GroupsCamerasFragment injectGroupsCamerasFragment(GroupsCamerasFragment instance) {
    GroupsCamerasFragment_MembersInjector.injectApiManager(instance, getNetworkManager());
    GroupsCamerasFragment_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * Sets the Extra presenter's API manager.
   */
  private ExtraPresenter injectExtraPresenter(ExtraPresenter instance) {
    ExtraPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills ExtraFragment's presenter.
   */
  private ExtraFragment injectExtraFragment(ExtraFragment instance) {
    ExtraFragment_MembersInjector.injectPresenter(instance, getExtraContractPresenter());
    return instance;
  }

  /**
   * Sets the Player presenter's API manager; only getPlayerPresenter calls it.
   */
  private PlayerPresenter injectPlayerPresenter(PlayerPresenter instance) {
    PlayerPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills PlayerFragment's presenter.
   */
  private PlayerFragment injectPlayerFragment(PlayerFragment instance) {
    PlayerFragment_MembersInjector.injectPresenter(instance, getPlayerContractPresenter());
    return instance;
  }

  /**
   * Sets the Password presenter's API manager.
   */
  private PasswordPresenter injectPasswordPresenter(PasswordPresenter instance) {
    PasswordPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills PasswordFragment's presenter.
   */
  private PasswordFragment injectPasswordFragment(PasswordFragment instance) {
    PasswordFragment_MembersInjector.injectPresenter(instance, getPasswordContractPresenter());
    return instance;
  }

  /**
   * Sets the language presenter's API manager; only its getter calls it.
   */
  private LanguageSettingsPresenter injectLanguageSettingsPresenter(LanguageSettingsPresenter instance
      ) {
    LanguageSettingsPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills LanguageSettingsFragment's presenter.
   */
  private LanguageSettingsFragment injectLanguageSettingsFragment(LanguageSettingsFragment instance
      ) {
    LanguageSettingsFragment_MembersInjector.injectPresenter(instance, getLanguageSettingsContractPresenter());
    return instance;
  }

  /**
   * Sets the Search presenter's API manager.
   */
  private SearchPresenter injectSearchPresenter(SearchPresenter instance) {
    SearchPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills SearchFragment's presenter.
   */
  private SearchFragment injectSearchFragment(SearchFragment instance) {
    SearchFragment_MembersInjector.injectPresenter(instance, getSearchContractPresenter());
    return instance;
  }

  /**
   * Sets the Session presenter's API manager.
   */
  private SessionPresenter injectSessionPresenter(SessionPresenter instance) {
    SessionPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills SessionFragment's presenter.
   */
  private SessionFragment injectSessionFragment(SessionFragment instance) {
    SessionFragment_MembersInjector.injectPresenter(instance, getSessionContractPresenter());
    return instance;
  }

  /**
   * Sets the Report presenter's API manager.
   */
  private ReportPresenter injectReportPresenter(ReportPresenter instance) {
    ReportPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills ReportFragment's presenter.
   */
  private ReportFragment injectReportFragment(ReportFragment instance) {
    ReportFragment_MembersInjector.injectPresenter(instance, getReportContractPresenter());
    return instance;
  }

  /**
   * Sets the choose-group presenter's API manager.
   */
  private ChooseGroupPresenter injectChooseGroupPresenter(ChooseGroupPresenter instance) {
    ChooseGroupPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * The fragment's API manager is set before the presenter, and each comes from its own
   * getNetworkManager call.
   */
  private ChooseGroupFragment injectChooseGroupFragment(ChooseGroupFragment instance) {
    ChooseGroupFragment_MembersInjector.injectApiManager(instance, getNetworkManager());
    ChooseGroupFragment_MembersInjector.injectPresenter(instance, getChooseGroupContractPresenter());
    return instance;
  }

  /**
   * Sets both managers on the intercoms main presenter.
   */
  private IntercomsMainPresenter injectIntercomsMainPresenter(IntercomsMainPresenter instance) {
    IntercomsMainPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    IntercomsMainPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * Fills IntercomsMainFragment's presenter.
   */
  private IntercomsMainFragment injectIntercomsMainFragment(IntercomsMainFragment instance) {
    IntercomsMainFragment_MembersInjector.injectPresenter(instance, getIntercomsMainContractPresenter());
    return instance;
  }

  /**
   * Sets the visitors presenter's API manager.
   */
  private IntercomsVisitorsPresenter injectIntercomsVisitorsPresenter(IntercomsVisitorsPresenter instance
      ) {
    IntercomsVisitorsPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills IntercomsVisitorsFragment's presenter.
   */
  private IntercomsVisitorsFragment injectIntercomsVisitorsFragment(
      IntercomsVisitorsFragment instance) {
    IntercomsVisitorsFragment_MembersInjector.injectPresenter(instance, getIntercomsVisitorsContractPresenter());
    return instance;
  }

  /**
   * Sets the visit history presenter's API manager.
   */
  private IntercomsVisitHistoryPresenter injectIntercomsVisitHistoryPresenter(
      IntercomsVisitHistoryPresenter instance) {
    IntercomsVisitHistoryPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills IntercomsVisitHistoryFragment's presenter.
   */
  private IntercomsVisitHistoryFragment injectIntercomsVisitHistoryFragment(
      IntercomsVisitHistoryFragment instance) {
    IntercomsVisitHistoryFragment_MembersInjector.injectPresenter(instance, getIntercomsVisitHistoryContractPresenter());
    return instance;
  }

  /**
   * Sets the intercom settings presenter's API manager.
   */
  private IntercomsSettingsPresenter injectIntercomsSettingsPresenter(
      IntercomsSettingsPresenter instance) {
    IntercomsSettingsPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills IntercomsSettingsFragment's presenter.
   */
  private IntercomsSettingsFragment injectIntercomsSettingsFragment(
      IntercomsSettingsFragment instance) {
    IntercomsSettingsFragment_MembersInjector.injectPresenter(instance, getIntercomsSettingsContractPresenter());
    return instance;
  }

  /**
   * Sets the add-visitor presenter's API manager.
   */
  private AddVisitorPresenter injectAddVisitorPresenter(AddVisitorPresenter instance) {
    AddVisitorPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills AddVisitorFragment's presenter.
   */
  private AddVisitorFragment injectAddVisitorFragment(AddVisitorFragment instance) {
    AddVisitorFragment_MembersInjector.injectPresenter(instance, getAddVisitorContractPresenter());
    return instance;
  }

  /**
   * Sets the add-intercom presenter's API manager.
   */
  private AddIntercomPresenter injectAddIntercomPresenter(AddIntercomPresenter instance) {
    AddIntercomPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills AddIntercomFragment's presenter.
   */
  private AddIntercomFragment injectAddIntercomFragment(AddIntercomFragment instance) {
    AddIntercomFragment_MembersInjector.injectPresenter(instance, getAddIntercomContractPresenter());
    return instance;
  }

  /**
   * Sets the widget settings presenter's API manager.
   */
  private WidgetSettingsPresenter injectWidgetSettingsPresenter(WidgetSettingsPresenter instance) {
    WidgetSettingsPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills WidgetSettingsFragment's presenter.
   */
  private WidgetSettingsFragment injectWidgetSettingsFragment(WidgetSettingsFragment instance) {
    WidgetSettingsFragment_MembersInjector.injectPresenter(instance, getWidgetSettingsContractPresenter());
    return instance;
  }

  /**
   * Sets the custom events presenter's API manager.
   */
  private EventsCustomPresenter injectEventsCustomPresenter(EventsCustomPresenter instance) {
    EventsCustomPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills EventsCustomFragment's presenter.
   */
  private EventsCustomFragment injectEventsCustomFragment(EventsCustomFragment instance) {
    EventsCustomFragment_MembersInjector.injectPresenter(instance, getEventsCustomContractPresenter());
    return instance;
  }

  /**
   * Sets the analytics events presenter's API manager.
   */
  private EventsAnalyticsPresenter injectEventsAnalyticsPresenter(EventsAnalyticsPresenter instance
      ) {
    EventsAnalyticsPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Fills EventsAnalyticsFragment's presenter.
   */
  private EventsAnalyticsFragment injectEventsAnalyticsFragment(EventsAnalyticsFragment instance) {
    EventsAnalyticsFragment_MembersInjector.injectPresenter(instance, getEventsAnalyticsContractPresenter());
    return instance;
  }

  /**
   * The system events presenter is the only events presenter here that also gets a LocalManager.
   */
  private EventsSystemPresenter injectEventsSystemPresenter(EventsSystemPresenter instance) {
    EventsSystemPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    EventsSystemPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * Fills EventsSystemFragment's presenter.
   */
  private EventsSystemFragment injectEventsSystemFragment(EventsSystemFragment instance) {
    EventsSystemFragment_MembersInjector.injectPresenter(instance, getEventsSystemContractPresenter());
    return instance;
  }

  /**
   * Sets the filters presenter's API manager.
   */
  private FiltersAnalyticsPresenter injectFiltersAnalyticsPresenter(
      FiltersAnalyticsPresenter instance) {
    FiltersAnalyticsPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Sets the API manager before the presenter, mirroring the choose-group fragment injector.
   */
  private FiltersAnalyticsFragment injectFiltersAnalyticsFragment(
      FiltersAnalyticsFragment instance) {
    FiltersAnalyticsFragment_MembersInjector.injectApiManager(instance, getNetworkManager());
    FiltersAnalyticsFragment_MembersInjector.injectPresenter(instance, getFiltersAnalyticsContractPresenter());
    return instance;
  }

  /**
   * The list adapter presenter gets both managers.
   */
  private AdapterListPresenter injectAdapterListPresenter(AdapterListPresenter instance) {
    AdapterListPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    AdapterListPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * CamerasListAdapter receives only its wrapped presenter.
   */
  private CamerasListAdapter injectCamerasListAdapter(CamerasListAdapter instance) {
    CamerasListAdapter_MembersInjector.injectPresenter(instance, getAdapterListContractPresenter());
    return instance;
  }

  /**
   * The parent adapter presenter gets both managers.
   */
  private AdapterParentPresenter injectAdapterParentPresenter(AdapterParentPresenter instance) {
    AdapterParentPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    AdapterParentPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * CamerasParentAdapter receives a presenter built through getAdapterParentContractPresenter.
   */
  private CamerasParentAdapter injectCamerasParentAdapter(CamerasParentAdapter instance) {
    CamerasParentAdapter_MembersInjector.injectPresenter(instance, getAdapterParentContractPresenter());
    return instance;
  }

  /**
   * The grid adapter presenter gets both managers.
   */
  private AdapterGridPresenter injectAdapterGridPresenter(AdapterGridPresenter instance) {
    AdapterGridPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    AdapterGridPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * CamerasGridAdapter receives its wrapped grid presenter.
   */
  private CamerasGridAdapter injectCamerasGridAdapter(CamerasGridAdapter instance) {
    CamerasGridAdapter_MembersInjector.injectPresenter(instance, getAdapterGridContractPresenter());
    return instance;
  }

  /**
   * Uses the same getter and module path as CamerasParentAdapter, so both adapters hold the same
   * Contract type while each injection gets its own instance.
   */
  private ChooseCamerasAdapter injectChooseCamerasAdapter(ChooseCamerasAdapter instance) {
    ChooseCamerasAdapter_MembersInjector.injectPresenter(instance, getAdapterParentContractPresenter());
    return instance;
  }

  /**
   * The events child adapter has no presenter and only receives an API manager.
   */
  private EventsAnalyticsChildAdapter injectEventsAnalyticsChildAdapter(
      EventsAnalyticsChildAdapter instance) {
    EventsAnalyticsChildAdapter_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * The intercoms adapter presenter gets both managers; only its getter calls this.
   */
  private IntercomsMainAdapterPresenter injectIntercomsMainAdapterPresenter(
      IntercomsMainAdapterPresenter instance) {
    IntercomsMainAdapterPresenter_MembersInjector.injectApiManager(instance, getNetworkManager());
    IntercomsMainAdapterPresenter_MembersInjector.injectLocalManager(instance, getLocalManager());
    return instance;
  }

  /**
   * IntercomsMainAdapter receives its wrapped presenter.
   */
  private IntercomsMainAdapter injectIntercomsMainAdapter(IntercomsMainAdapter instance) {
    IntercomsMainAdapter_MembersInjector.injectPresenter(instance, getIntercomsMainAdapterContractPresenter());
    return instance;
  }

  /**
   * The service's single field is the API manager, built through the full network chain.
   */
  private NotificationService injectNotificationService(NotificationService instance) {
    NotificationService_MembersInjector.injectApiManager(instance, getNetworkManager());
    return instance;
  }

  /**
   * Collects modules for one component. Only AppModule is required; the other two fall back to
   * default instances in build.
   */
  public static final class Builder {
    /**
     * Optional; stays null unless set, until build fills it.
     */
    private NetworkModule networkModule;

    /**
     * Required; build throws while this is null.
     */
    private AppModule appModule;

    /**
     * Optional; defaulted in build like networkModule.
     */
    private LocalModule localModule;

    /**
     * Private, so a Builder is only obtained through DaggerAppComponent.builder().
     */
    private Builder() {}

    /**
     * Validates and completes the module set, then creates the component. Because the defaults are
     * stored back into this Builder, a second build reuses the same module objects but creates
     * fresh memoized providers.
     */
    public AppComponent build() {
      // A missing AppModule throws IllegalStateException, with the module's canonical class name
      // in the message.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // No NetworkModule was supplied, so a default one is created with its no-argument
      // constructor.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // The same defaulting applies to LocalModule.
      if (localModule == null) {
        this.localModule = new LocalModule();
      }
      // The constructor reads the fields of this Builder directly through initialize.
      return new DaggerAppComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a null module fails here
     * rather than at build. Calling a setter again replaces the earlier module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Optional override for the default NetworkModule; null is rejected at once.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Optional override for the default LocalModule; null is rejected the same way.
     */
    public Builder localModule(LocalModule localModule) {
      this.localModule = Preconditions.checkNotNull(localModule);
      return this;
    }
  }
}
