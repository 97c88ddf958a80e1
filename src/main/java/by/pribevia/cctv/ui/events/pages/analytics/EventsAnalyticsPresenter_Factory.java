/*
 * Builds EventsAnalyticsPresenter instances for Dagger. get delegates to the static
 * provideInstance, which calls the no-argument constructor and then sets the network manager
 * through EventsAnalyticsPresenter_MembersInjector. The presenter therefore gets its dependency
 * through a field, not through its constructor.
 */
package by.pribevia.cctv.ui.events.pages.analytics;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventsAnalyticsPresenter_Factory implements Factory<EventsAnalyticsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public EventsAnalyticsPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public EventsAnalyticsPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static EventsAnalyticsPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    EventsAnalyticsPresenter instance = new EventsAnalyticsPresenter();
    // The provider is asked once for each presenter created here, and this runs before the
    // instance is returned.
    EventsAnalyticsPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static EventsAnalyticsPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new EventsAnalyticsPresenter_Factory(apiManagerProvider);
  }

  /**
   * Skips injection, so apiManager stays as the constructor leaves it until injectApiManager is
   * called on the result.
   */
  public static EventsAnalyticsPresenter newEventsAnalyticsPresenter() {
    return new EventsAnalyticsPresenter();
  }
}
