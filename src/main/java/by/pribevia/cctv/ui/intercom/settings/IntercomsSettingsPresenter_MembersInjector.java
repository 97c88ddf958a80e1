/*
 * Fills a settings presenter's apiManager field with a NetworkManager. It either takes the manager
 * from a provider in injectMembers or receives it as an argument in the static helper that the
 * settings presenter factory calls.
 */
package by.pribevia.cctv.ui.intercom.settings;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsSettingsPresenter_MembersInjector implements MembersInjector<IntercomsSettingsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomsSettingsPresenter_MembersInjector(
      Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<IntercomsSettingsPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomsSettingsPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(IntercomsSettingsPresenter instance) {
    // A fresh provider lookup happens per call, so repeated injection can replace the stored
    // manager unless the provider returns one shared instance.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(IntercomsSettingsPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
