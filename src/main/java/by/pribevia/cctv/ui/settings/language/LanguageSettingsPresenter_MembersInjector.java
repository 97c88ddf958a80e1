/*
 * Puts a NetworkManager into the apiManager field of a LanguageSettingsPresenter. injectMembers
 * fetches the manager from its Provider each time it runs. The static injectApiManager assigns a
 * manager given by the caller; LanguageSettingsPresenter_Factory uses it right after construction.
 */
package by.pribevia.cctv.ui.settings.language;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanguageSettingsPresenter_MembersInjector implements
    MembersInjector<LanguageSettingsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public LanguageSettingsPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<LanguageSettingsPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new LanguageSettingsPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(LanguageSettingsPresenter instance) {
    // Equivalent to calling injectApiManager with the provider's current value.
    instance.apiManager = apiManagerProvider.get();
  }

  public static void injectApiManager(LanguageSettingsPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
