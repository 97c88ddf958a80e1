/*
 * Sets the network manager on an EventsAnalyticsChildAdapter that already exists, through Dagger's
 * MembersInjector contract. The provider is stored at construction, and each injectMembers call
 * asks it for one value and hands that to the static injectApiManager.
 */
package by.pribevia.cctv.ui.events.pages.adapters;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsAnalyticsChildAdapter_MembersInjector implements MembersInjector<EventsAnalyticsChildAdapter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public EventsAnalyticsChildAdapter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<EventsAnalyticsChildAdapter> create(Provider<NetworkManager> apiManagerProvider) {
    return new EventsAnalyticsChildAdapter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(EventsAnalyticsChildAdapter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * This is a plain field write, so the adapter's apiManager field must not be private to be
   * reachable from this class.
   */
  public static void injectApiManager(EventsAnalyticsChildAdapter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
