/*
 * Injects a FiltersAnalyticsFragment with a NetworkManager in apiManager and a
 * FiltersAnalyticsContract.Presenter in presenter, each taken from its own Provider. injectMembers
 * runs both assignments in that order, and the static injectApiManager and injectPresenter let
 * callers set either field alone.
 */
package by.pribevia.cctv.ui.events.filters;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FiltersAnalyticsFragment_MembersInjector
    implements MembersInjector<FiltersAnalyticsFragment> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<FiltersAnalyticsContract.Presenter> presenterProvider;

  public FiltersAnalyticsFragment_MembersInjector(Provider<NetworkManager> apiManagerProvider,
      Provider<FiltersAnalyticsContract.Presenter> presenterProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FiltersAnalyticsFragment> create(
      Provider<NetworkManager> apiManagerProvider,
      Provider<FiltersAnalyticsContract.Presenter> presenterProvider) {
    return new FiltersAnalyticsFragment_MembersInjector(apiManagerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(FiltersAnalyticsFragment instance) {
    // apiManager is set before presenter, so an exception from presenterProvider.get leaves the
    // fragment with apiManager set and presenter unset.
    injectApiManager(instance, apiManagerProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectApiManager(FiltersAnalyticsFragment instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectPresenter(FiltersAnalyticsFragment instance,
      FiltersAnalyticsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
