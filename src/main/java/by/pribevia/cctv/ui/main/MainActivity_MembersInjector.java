/*
 * Holds a Provider for the presenter. Each injectMembers call asks the provider for a presenter
 * and writes it into the activity's field. The static injectPresenter sets the field from an
 * instance the caller already has.
 */
package by.pribevia.cctv.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the presenter field on a MainActivity that Android has already created.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainContract.Presenter> presenterProvider;

  public MainActivity_MembersInjector(Provider<MainContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<MainContract.Presenter> presenterProvider) {
    return new MainActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is asked again on every call, so whether the same presenter comes back depends
    // on the provider.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MainActivity instance, MainContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
