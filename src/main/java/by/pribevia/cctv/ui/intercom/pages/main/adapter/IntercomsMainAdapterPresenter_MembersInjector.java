/*
 * Injects a NetworkManager and a LocalManager into an already built IntercomsMainAdapterPresenter.
 * The instance form stores two providers and reads each once per injectMembers. The static setters
 * also serve IntercomsMainAdapterPresenter_Factory, which uses them right after construction.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsMainAdapterPresenter_MembersInjector implements MembersInjector<IntercomsMainAdapterPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public IntercomsMainAdapterPresenter_MembersInjector(
      Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  public static MembersInjector<IntercomsMainAdapterPresenter> create(
      Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
    return new IntercomsMainAdapterPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
  }

  @Override
  public void injectMembers(IntercomsMainAdapterPresenter instance) {
    // The order is network manager then local manager. An exception from the second provider
    // leaves the first field already assigned.
    injectApiManager(instance, apiManagerProvider.get());
    injectLocalManager(instance, localManagerProvider.get());
  }

  public static void injectApiManager(IntercomsMainAdapterPresenter instance,
      NetworkManager apiManager) {
    // Plain assignment with no null check, so a null from the provider is stored as is; the field
    // must be reachable from this package.
    instance.apiManager = apiManager;
  }

  public static void injectLocalManager(IntercomsMainAdapterPresenter instance,
      LocalManager localManager) {
    instance.localManager = localManager;
  }
}
