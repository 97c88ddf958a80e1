/*
 * Creates EventsCustomPresenter objects for Dagger. get forwards the stored network manager
 * provider to provideInstance, which constructs the presenter with no arguments and then sets
 * apiManager through EventsCustomPresenter_MembersInjector.
 */
package by.pribevia.cctv.ui.events.pages.custom;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventsCustomPresenter_Factory implements Factory<EventsCustomPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public EventsCustomPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public EventsCustomPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static EventsCustomPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    EventsCustomPresenter instance = new EventsCustomPresenter();
    // Injection happens after construction, so the constructor itself cannot rely on apiManager
    // being set.
    EventsCustomPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static EventsCustomPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new EventsCustomPresenter_Factory(apiManagerProvider);
  }

  /**
   * Returns a presenter with no dependency injected; apiManager stays unset until injectApiManager
   * is applied.
   */
  public static EventsCustomPresenter newEventsCustomPresenter() {
    return new EventsCustomPresenter();
  }
}
