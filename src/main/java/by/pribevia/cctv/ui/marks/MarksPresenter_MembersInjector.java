/*
 * Dagger members injector that sets a MarksPresenter's apiManager field from a NetworkManager
 * provider; MarksPresenter_Factory reuses its static injectApiManager after building each
 * presenter.
 */
package by.pribevia.cctv.ui.marks;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarksPresenter_MembersInjector implements MembersInjector<MarksPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public MarksPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<MarksPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new MarksPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(MarksPresenter instance) {
    // The provider is queried on every call, so each instance gets whatever the provider returns
    // at that moment.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(MarksPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
