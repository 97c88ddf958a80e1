/*
 * Builds IntercomsMainAdapterPresenter instances for Dagger. get hands both stored providers to
 * provideInstance. That method constructs the presenter with no arguments and then sets its
 * network and local managers through IntercomsMainAdapterPresenter_MembersInjector's static
 * setters.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntercomsMainAdapterPresenter_Factory implements Factory<IntercomsMainAdapterPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public IntercomsMainAdapterPresenter_Factory(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  @Override
  public IntercomsMainAdapterPresenter get() {
    // No caching happens here: every call constructs a new presenter and calls get() on both
    // providers once.
    return provideInstance(apiManagerProvider, localManagerProvider);
  }

  public static IntercomsMainAdapterPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
    // The constructor takes nothing, so dependencies arrive only through the field setters that
    // follow. apiManager is set before localManager.
    IntercomsMainAdapterPresenter instance = new IntercomsMainAdapterPresenter();
    IntercomsMainAdapterPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    IntercomsMainAdapterPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
    return instance;
  }

  public static IntercomsMainAdapterPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
    return new IntercomsMainAdapterPresenter_Factory(apiManagerProvider, localManagerProvider);
  }

  /**
   * Skips injection entirely and returns a presenter whose manager fields are unset;
   * provideInstance is the path that fills them.
   */
  public static IntercomsMainAdapterPresenter newIntercomsMainAdapterPresenter() {
    return new IntercomsMainAdapterPresenter();
  }
}
