/*
 * Field-injects the network manager into an existing EventsAnalyticsPresenter. The factory in this
 * package calls injectApiManager right after construction. injectMembers serves callers that
 * already hold an instance and asks the provider for a value on every call.
 */
package by.pribevia.cctv.ui.events.pages.analytics;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsAnalyticsPresenter_MembersInjector implements MembersInjector<EventsAnalyticsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public EventsAnalyticsPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<EventsAnalyticsPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new EventsAnalyticsPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(EventsAnalyticsPresenter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * Assigns the field directly, so the presenter's apiManager must not be private. Calling this
   * again replaces the earlier value.
   */
  public static void injectApiManager(EventsAnalyticsPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
