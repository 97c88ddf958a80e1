/*
 * Puts a settings presenter into a settings fragment's presenter field. injectMembers pulls the
 * presenter from a provider, while the static injectPresenter helper accepts one directly.
 */
package by.pribevia.cctv.ui.intercom.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsSettingsFragment_MembersInjector implements MembersInjector<IntercomsSettingsFragment> {
  private final Provider<IntercomsSettingsContract.Presenter> presenterProvider;

  public IntercomsSettingsFragment_MembersInjector(
      Provider<IntercomsSettingsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntercomsSettingsFragment> create(
      Provider<IntercomsSettingsContract.Presenter> presenterProvider) {
    return new IntercomsSettingsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntercomsSettingsFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntercomsSettingsFragment instance,
      IntercomsSettingsContract.Presenter presenter) {
    // A plain field write: the field cannot be private for this to compile from another class, and
    // any presenter already stored there is overwritten.
    instance.presenter = presenter;
  }
}
