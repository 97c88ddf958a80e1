/*
 * Dagger members injector for MarksFragment that fills two fields, a NetworkManager and a
 * MarksContract.Presenter, each taken from its own provider when injectMembers runs. create wraps
 * both providers, and the static inject methods each assign one field and can be called without an
 * injector instance.
 */
package by.pribevia.cctv.ui.marks;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarksFragment_MembersInjector implements MembersInjector<MarksFragment> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<MarksContract.Presenter> presenterProvider;

  public MarksFragment_MembersInjector(
      Provider<NetworkManager> apiManagerProvider,
      Provider<MarksContract.Presenter> presenterProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MarksFragment> create(
      Provider<NetworkManager> apiManagerProvider,
      Provider<MarksContract.Presenter> presenterProvider) {
    return new MarksFragment_MembersInjector(apiManagerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MarksFragment instance) {
    // The network manager is set before the presenter, and each provider is queried once per
    // injection.
    injectApiManager(instance, apiManagerProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectApiManager(MarksFragment instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectPresenter(MarksFragment instance, MarksContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
