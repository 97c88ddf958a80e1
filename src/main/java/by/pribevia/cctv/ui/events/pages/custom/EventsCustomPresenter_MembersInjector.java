/*
 * Sets the network manager field on an EventsCustomPresenter that already exists.
 * EventsCustomPresenter_Factory calls the static injectApiManager directly. injectMembers fetches
 * a fresh value from the provider each time it runs.
 */
package by.pribevia.cctv.ui.events.pages.custom;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsCustomPresenter_MembersInjector implements MembersInjector<EventsCustomPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public EventsCustomPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<EventsCustomPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new EventsCustomPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(EventsCustomPresenter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * This is a plain assignment, so the presenter's apiManager field needs at least package access.
   */
  public static void injectApiManager(EventsCustomPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
