/*
 * Builds PlayerPresenter instances: get delegates to provideInstance, which creates the presenter
 * with its no-argument constructor and then sets its apiManager through
 * PlayerPresenter_MembersInjector, so a presenter is complete only after both steps.
 */
package by.pribevia.cctv.ui.player;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerPresenter_Factory implements Factory<PlayerPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public PlayerPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public PlayerPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static PlayerPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    PlayerPresenter instance = new PlayerPresenter();
    PlayerPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static PlayerPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new PlayerPresenter_Factory(apiManagerProvider);
  }

  /**
   * Returns a presenter whose apiManager is still unset, so the caller must inject it before use.
   */
  public static PlayerPresenter newPlayerPresenter() {
    return new PlayerPresenter();
  }
}
