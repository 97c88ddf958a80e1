/*
 * Assigns a NetworkManager to a PlayerPresenter after construction: injectMembers takes one value
 * from the provider and hands it to the static injectApiManager, which PlayerPresenter_Factory
 * also calls directly when it builds presenters.
 */
package by.pribevia.cctv.ui.player;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the apiManager field on a PlayerPresenter that already exists.
 */
public final class PlayerPresenter_MembersInjector implements MembersInjector<PlayerPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public PlayerPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<PlayerPresenter> create(Provider<NetworkManager> apiManagerProvider) {
    return new PlayerPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(PlayerPresenter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * Writes the field without a null check, so a null apiManager is stored as it is.
   */
  public static void injectApiManager(PlayerPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
