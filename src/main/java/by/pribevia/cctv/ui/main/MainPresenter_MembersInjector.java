/*
 * Sets a main presenter's apiManager field. injectMembers fetches the manager from a provider, and
 * the static helper takes it directly, which is the path the main presenter factory uses.
 */
package by.pribevia.cctv.ui.main;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPresenter_MembersInjector implements MembersInjector<MainPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public MainPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<MainPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new MainPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(MainPresenter instance) {
    // The provider is queried on every call, so its scope decides whether presenters share one
    // manager.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(MainPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
