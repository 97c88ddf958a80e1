/*
 * Builds main presenters. get() constructs one with the no-argument constructor, then assigns
 * apiManager through MainPresenter_MembersInjector's static helper, so each instance leaves
 * already wired to a NetworkManager.
 */
package by.pribevia.cctv.ui.main;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public MainPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public MainPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static MainPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    MainPresenter instance = new MainPresenter();
    // This assignment follows construction, so the constructor runs before the manager is set.
    MainPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static MainPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new MainPresenter_Factory(apiManagerProvider);
  }

  public static MainPresenter newMainPresenter() {
    return new MainPresenter();
  }
}
