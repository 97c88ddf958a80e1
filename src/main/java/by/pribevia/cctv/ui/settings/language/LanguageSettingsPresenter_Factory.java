/*
 * Creates LanguageSettingsPresenter objects for Dagger. The presenter is built with its
 * no-argument constructor, and then its NetworkManager is set through
 * LanguageSettingsPresenter_MembersInjector.injectApiManager. get always goes through
 * provideInstance, so each request returns a newly constructed presenter, while the manager is
 * whatever the provider returns at that moment.
 */
package by.pribevia.cctv.ui.settings.language;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageSettingsPresenter_Factory implements
    Factory<LanguageSettingsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public LanguageSettingsPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public LanguageSettingsPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static LanguageSettingsPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    LanguageSettingsPresenter instance = new LanguageSettingsPresenter();
    // Because the field is set after construction, the constructor cannot rely on apiManager;
    // newLanguageSettingsPresenter returns a presenter without running this step.
    LanguageSettingsPresenter_MembersInjector.injectApiManager(instance,
        apiManagerProvider.get());
    return instance;
  }

  public static LanguageSettingsPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new LanguageSettingsPresenter_Factory(apiManagerProvider);
  }

  public static LanguageSettingsPresenter newLanguageSettingsPresenter() {
    return new LanguageSettingsPresenter();
  }
}
