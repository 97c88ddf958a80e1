/*
 * Creates FiltersAnalyticsPresenter instances for Dagger by calling the no-argument constructor
 * and then storing a NetworkManager in apiManager through
 * FiltersAnalyticsPresenter_MembersInjector. get delegates to the static provideInstance, create
 * wraps a provider, and newFiltersAnalyticsPresenter builds a presenter without touching
 * apiManager.
 */
package by.pribevia.cctv.ui.events.filters;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FiltersAnalyticsPresenter_Factory implements Factory<FiltersAnalyticsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public FiltersAnalyticsPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public FiltersAnalyticsPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static FiltersAnalyticsPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    // Constructed before injection, so the constructor body cannot rely on apiManager having been
    // injected.
    FiltersAnalyticsPresenter instance = new FiltersAnalyticsPresenter();
    FiltersAnalyticsPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static FiltersAnalyticsPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new FiltersAnalyticsPresenter_Factory(apiManagerProvider);
  }

  public static FiltersAnalyticsPresenter newFiltersAnalyticsPresenter() {
    return new FiltersAnalyticsPresenter();
  }
}
