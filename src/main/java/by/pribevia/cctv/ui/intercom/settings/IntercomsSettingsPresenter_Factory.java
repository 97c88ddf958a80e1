/*
 * Produces settings presenters for Dagger. get() runs the no-argument constructor and then sets
 * apiManager through the settings presenter injector's static helper, so every instance from get()
 * carries a NetworkManager drawn from the provider on that call.
 */
package by.pribevia.cctv.ui.intercom.settings;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntercomsSettingsPresenter_Factory implements Factory<IntercomsSettingsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomsSettingsPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public IntercomsSettingsPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static IntercomsSettingsPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    IntercomsSettingsPresenter instance = new IntercomsSettingsPresenter();
    // The manager is assigned only after the constructor returns, so the constructor cannot use it
    // yet.
    IntercomsSettingsPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static IntercomsSettingsPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomsSettingsPresenter_Factory(apiManagerProvider);
  }

  /**
   * Bypasses the provider, so the presenter returned here gets no manager from this method.
   */
  public static IntercomsSettingsPresenter newIntercomsSettingsPresenter() {
    return new IntercomsSettingsPresenter();
  }
}
