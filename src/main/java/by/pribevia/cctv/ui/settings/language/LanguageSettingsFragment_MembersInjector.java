/*
 * Fills the presenter field of a LanguageSettingsFragment for Dagger. A Provider is kept from
 * create or the constructor. injectMembers obtains one presenter per call and sets it through the
 * static injectPresenter, which also works on its own when a presenter is already available.
 */
package by.pribevia.cctv.ui.settings.language;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanguageSettingsFragment_MembersInjector implements
    MembersInjector<LanguageSettingsFragment> {
  private final Provider<LanguageSettingsContract.Presenter> presenterProvider;

  public LanguageSettingsFragment_MembersInjector(
      Provider<LanguageSettingsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LanguageSettingsFragment> create(
      Provider<LanguageSettingsContract.Presenter> presenterProvider) {
    return new LanguageSettingsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LanguageSettingsFragment instance) {
    // The provider is asked anew for each fragment, so whether fragments share a presenter depends
    // on what the provider returns.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(LanguageSettingsFragment instance,
      LanguageSettingsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
