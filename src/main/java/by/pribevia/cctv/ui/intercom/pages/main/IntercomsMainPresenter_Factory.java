/*
 * Builds IntercomsMainPresenter instances for Dagger. get forwards the two stored providers to
 * provideInstance. That method calls the no-argument constructor, then sets apiManager and
 * localManager through the static setters of IntercomsMainPresenter_MembersInjector, each from its
 * own provider.
 */
package by.pribevia.cctv.ui.intercom.pages.main;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntercomsMainPresenter_Factory implements Factory<IntercomsMainPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public IntercomsMainPresenter_Factory(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  @Override
  public IntercomsMainPresenter get() {
    // Each get() builds a new presenter, and it fetches fresh values from both providers.
    return provideInstance(apiManagerProvider, localManagerProvider);
  }

  public static IntercomsMainPresenter provideInstance(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    // Both manager fields stay unset from construction until the next two lines assign them, so
    // the instance is returned only after both are filled.
    IntercomsMainPresenter instance = new IntercomsMainPresenter();
    // The network manager is fetched and injected first. A failure in either provider's get()
    // propagates, and no instance is returned.
    IntercomsMainPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    IntercomsMainPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
    return instance;
  }

  public static IntercomsMainPresenter_Factory create(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    return new IntercomsMainPresenter_Factory(apiManagerProvider, localManagerProvider);
  }

  /**
   * Yields a bare presenter whose apiManager and localManager are left unset; the caller has to
   * supply them itself.
   */
  public static IntercomsMainPresenter newIntercomsMainPresenter() {
    return new IntercomsMainPresenter();
  }
}
