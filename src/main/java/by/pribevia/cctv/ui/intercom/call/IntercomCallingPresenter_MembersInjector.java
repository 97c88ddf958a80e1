/*
 * Assigns an IntercomCallingPresenter's apiManager from a NetworkManager Provider. The factory
 * calls the static injectApiManager right after construction. injectMembers performs the same step
 * for a presenter created by other means.
 */
package by.pribevia.cctv.ui.intercom.call;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomCallingPresenter_MembersInjector implements MembersInjector<IntercomCallingPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomCallingPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<IntercomCallingPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomCallingPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(IntercomCallingPresenter instance) {
    // The provider is resolved at each call rather than once in the constructor.
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * This simply assigns the field and performs no null check, so apiManager must be accessible
   * from this package.
   */
  public static void injectApiManager(IntercomCallingPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
