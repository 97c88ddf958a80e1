/*
 * Assigns a NetworkManager to a SessionPresenter's apiManager field. injectMembers pulls the
 * manager from the stored Provider on every call. The static injectApiManager takes one directly,
 * and SessionPresenter_Factory calls it once the presenter has been constructed.
 */
package by.pribevia.cctv.ui.session;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionPresenter_MembersInjector implements MembersInjector<SessionPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public SessionPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<SessionPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new SessionPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(SessionPresenter instance) {
    // Performs the same assignment as injectApiManager inline, reading the provider once per
    // injection.
    instance.apiManager = apiManagerProvider.get();
  }

  public static void injectApiManager(SessionPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
