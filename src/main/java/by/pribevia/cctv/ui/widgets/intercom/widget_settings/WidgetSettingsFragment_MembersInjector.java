/*
 * Dagger members injector that fills the fragment's presenter field. The provider is held from
 * construction, and injectMembers reads it at call time.
 */
package by.pribevia.cctv.ui.widgets.intercom.widget_settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WidgetSettingsFragment_MembersInjector implements MembersInjector<WidgetSettingsFragment> {
  private final Provider<WidgetSettingsContract.Presenter> presenterProvider;

  public WidgetSettingsFragment_MembersInjector(
      Provider<WidgetSettingsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WidgetSettingsFragment> create(
      Provider<WidgetSettingsContract.Presenter> presenterProvider) {
    return new WidgetSettingsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(WidgetSettingsFragment instance) {
    // Each call takes whatever the provider returns now, so the provider decides whether fragments
    // share one presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static so the injection step can be reused with a presenter the caller already holds, without
   * a provider.
   */
  public static void injectPresenter(WidgetSettingsFragment instance,
      WidgetSettingsContract.Presenter presenter) {
    // A direct field write, which only compiles if the fragment's presenter field is not private.
    instance.presenter = presenter;
  }
}
