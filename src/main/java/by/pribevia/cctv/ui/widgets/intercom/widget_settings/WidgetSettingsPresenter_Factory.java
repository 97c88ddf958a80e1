/*
 * Dagger factory for the widget settings presenter using field injection. provideInstance calls
 * the no-argument constructor, then sets the NetworkManager through the members injector's static
 * method, so construction and injection happen in that order.
 */
package by.pribevia.cctv.ui.widgets.intercom.widget_settings;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WidgetSettingsPresenter_Factory implements Factory<WidgetSettingsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public WidgetSettingsPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public WidgetSettingsPresenter get() {
    // No caching here: every get builds a new presenter and asks the provider again.
    return provideInstance(apiManagerProvider);
  }

  public static WidgetSettingsPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    WidgetSettingsPresenter instance = new WidgetSettingsPresenter();
    WidgetSettingsPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static WidgetSettingsPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new WidgetSettingsPresenter_Factory(apiManagerProvider);
  }

  /**
   * Builds a presenter by its no-argument constructor only, skipping the apiManager injection that
   * provideInstance performs.
   */
  public static WidgetSettingsPresenter newWidgetSettingsPresenter() {
    return new WidgetSettingsPresenter();
  }
}
