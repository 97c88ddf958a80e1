/*
 * Stores a NetworkManager in a FiltersAnalyticsPresenter's apiManager field, either via
 * injectMembers, which pulls one from the held provider on every call, or via the static
 * injectApiManager that FiltersAnalyticsPresenter_Factory also calls right after construction.
 */
package by.pribevia.cctv.ui.events.filters;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FiltersAnalyticsPresenter_MembersInjector
    implements MembersInjector<FiltersAnalyticsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public FiltersAnalyticsPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<FiltersAnalyticsPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new FiltersAnalyticsPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(FiltersAnalyticsPresenter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(FiltersAnalyticsPresenter instance,
      NetworkManager apiManager) {
    // No null or repeat check; a later call replaces the earlier manager.
    instance.apiManager = apiManager;
  }
}
