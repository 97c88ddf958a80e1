/*
 * Makes password presenters. get() calls the no-argument constructor and then sets apiManager
 * through PasswordPresenter_MembersInjector's static helper, so each returned presenter holds a
 * NetworkManager obtained from the provider on that call.
 */
package by.pribevia.cctv.ui.password;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PasswordPresenter_Factory implements Factory<PasswordPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public PasswordPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public PasswordPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static PasswordPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    PasswordPresenter instance = new PasswordPresenter();
    // The manager arrives only after construction, so the constructor itself cannot use it.
    PasswordPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static PasswordPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new PasswordPresenter_Factory(apiManagerProvider);
  }

  /**
   * Builds a presenter without the provider, so this method injects no manager.
   */
  public static PasswordPresenter newPasswordPresenter() {
    return new PasswordPresenter();
  }
}
