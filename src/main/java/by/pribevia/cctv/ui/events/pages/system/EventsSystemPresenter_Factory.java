/*
 * Creates EventsSystemPresenter objects that need both a network manager and a local manager. get
 * hands both stored providers to provideInstance. provideInstance constructs the presenter with no
 * arguments and fills the two fields through EventsSystemPresenter_MembersInjector's static
 * setters.
 */
package by.pribevia.cctv.ui.events.pages.system;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventsSystemPresenter_Factory implements Factory<EventsSystemPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public EventsSystemPresenter_Factory(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  @Override
  public EventsSystemPresenter get() {
    return provideInstance(apiManagerProvider, localManagerProvider);
  }

  public static EventsSystemPresenter provideInstance(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    EventsSystemPresenter instance = new EventsSystemPresenter();
    // apiManager is set before localManager, and each provider is asked exactly once per
    // presenter. Neither field is set while the constructor runs.
    EventsSystemPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    EventsSystemPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
    return instance;
  }

  public static EventsSystemPresenter_Factory create(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    return new EventsSystemPresenter_Factory(apiManagerProvider, localManagerProvider);
  }

  /**
   * Returns a bare presenter with neither apiManager nor localManager injected, so both setters
   * must be applied before the fields hold the managers.
   */
  public static EventsSystemPresenter newEventsSystemPresenter() {
    return new EventsSystemPresenter();
  }
}
