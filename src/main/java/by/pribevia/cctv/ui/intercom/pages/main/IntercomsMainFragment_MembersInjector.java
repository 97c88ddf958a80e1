/*
 * Puts a presenter into an IntercomsMainFragment through Dagger: the provider passed to create or
 * the constructor is stored, and injectMembers takes one presenter from it and hands it to the
 * static injectPresenter.
 */
package by.pribevia.cctv.ui.intercom.pages.main;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsMainFragment_MembersInjector implements MembersInjector<IntercomsMainFragment> {
  private final Provider<IntercomsMainContract.Presenter> presenterProvider;

  public IntercomsMainFragment_MembersInjector(
      Provider<IntercomsMainContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntercomsMainFragment> create(
      Provider<IntercomsMainContract.Presenter> presenterProvider) {
    return new IntercomsMainFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntercomsMainFragment instance) {
    // One get() is made per injectMembers call, so whether fragments share a presenter depends on
    // how the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntercomsMainFragment instance,
      IntercomsMainContract.Presenter presenter) {
    // A direct field write, so the fragment's presenter field must be visible within this package.
    instance.presenter = presenter;
  }
}
