/*
 * Sets an ExtraPresenter's apiManager field to a NetworkManager taken from a Provider.
 * ExtraPresenter_Factory calls the static injectApiManager directly. injectMembers serves
 * presenters that were created by some other route.
 */
package by.pribevia.cctv.ui.extra;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExtraPresenter_MembersInjector implements MembersInjector<ExtraPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public ExtraPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<ExtraPresenter> create(Provider<NetworkManager> apiManagerProvider) {
    return new ExtraPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(ExtraPresenter instance) {
    // The provider is queried on each call, so a repeated injection may replace the manager with
    // another instance.
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * This is a plain assignment with no null check, so passing null leaves apiManager null.
   */
  public static void injectApiManager(ExtraPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
