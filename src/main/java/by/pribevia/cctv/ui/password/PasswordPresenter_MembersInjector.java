/*
 * Writes a NetworkManager into a password presenter's apiManager field. injectMembers takes the
 * manager from a provider, and the static helper takes it as an argument, which the password
 * presenter factory calls after construction.
 */
package by.pribevia.cctv.ui.password;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordPresenter_MembersInjector implements MembersInjector<PasswordPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public PasswordPresenter_MembersInjector(
      Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<PasswordPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new PasswordPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(PasswordPresenter instance) {
    // Every call fetches from the provider again, so whether the manager is shared depends on the
    // provider's scope.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(PasswordPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
