/*
 * Dagger members injector that sets the presenter's apiManager field from a NetworkManager
 * provider. The factory calls its static injectApiManager directly, while injectMembers reads the
 * provider first.
 */
package by.pribevia.cctv.ui.widgets.intercom.widget_settings;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WidgetSettingsPresenter_MembersInjector implements MembersInjector<WidgetSettingsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public WidgetSettingsPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<WidgetSettingsPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new WidgetSettingsPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(WidgetSettingsPresenter instance) {
    // The provider is read on each call, so injecting twice may assign different managers.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(WidgetSettingsPresenter instance,
      NetworkManager apiManager) {
    // A direct field write, which requires apiManager to be visible within this package.
    instance.apiManager = apiManager;
  }
}
