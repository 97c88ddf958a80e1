/*
 * Assigns an AddIntercomPresenter's apiManager from a NetworkManager Provider. The factory uses
 * the static injectApiManager on presenters it has just constructed. injectMembers covers
 * presenters constructed elsewhere.
 */
package by.pribevia.cctv.ui.intercom.add_intercom;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddIntercomPresenter_MembersInjector implements MembersInjector<AddIntercomPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public AddIntercomPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<AddIntercomPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new AddIntercomPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(AddIntercomPresenter instance) {
    // The provider is resolved at injection time, not when the injector is created.
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * This is a direct assignment that does no null check, and it requires the presenter's
   * apiManager field to be non-private.
   */
  public static void injectApiManager(AddIntercomPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
