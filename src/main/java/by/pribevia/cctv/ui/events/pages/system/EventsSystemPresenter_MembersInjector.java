/*
 * Field-injects a network manager and a local manager into an existing EventsSystemPresenter.
 * EventsSystemPresenter_Factory calls the two static setters directly. injectMembers does the same
 * for an instance it is handed, fetching one value from each provider per call.
 */
package by.pribevia.cctv.ui.events.pages.system;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsSystemPresenter_MembersInjector implements MembersInjector<EventsSystemPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public EventsSystemPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  public static MembersInjector<EventsSystemPresenter> create(
      Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
    return new EventsSystemPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
  }

  @Override
  public void injectMembers(EventsSystemPresenter instance) {
    // The network manager is fetched and set before the local manager. If the second provider
    // throws, apiManager has already been written.
    injectApiManager(instance, apiManagerProvider.get());
    injectLocalManager(instance, localManagerProvider.get());
  }

  /**
   * This is a direct field write, so the field must not be private. It does not touch
   * localManager.
   */
  public static void injectApiManager(EventsSystemPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }

  /**
   * This is independent of injectApiManager and can be called alone to replace only the local
   * manager.
   */
  public static void injectLocalManager(EventsSystemPresenter instance,
      LocalManager localManager) {
    instance.localManager = localManager;
  }
}
