/*
 * Sets the apiManager field of a SplashPresenter from a Provider of NetworkManager. injectMembers
 * queries the provider on each call. The static injectApiManager assigns a manager the caller
 * already holds and is the path SplashPresenter_Factory takes after constructing a presenter.
 */
package by.pribevia.cctv.ui.splash;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashPresenter_MembersInjector implements MembersInjector<SplashPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public SplashPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<SplashPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new SplashPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(SplashPresenter instance) {
    // Inline form of injectApiManager, fetching one manager per injected presenter.
    instance.apiManager = apiManagerProvider.get();
  }

  public static void injectApiManager(SplashPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
