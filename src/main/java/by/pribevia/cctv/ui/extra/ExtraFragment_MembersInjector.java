/*
 * Hands an ExtraFragment its presenter. It takes the presenter from a Provider and writes it
 * straight into the fragment's presenter field, following Dagger's MembersInjector contract. The
 * fragment never builds its own presenter.
 */
package by.pribevia.cctv.ui.extra;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExtraFragment_MembersInjector implements MembersInjector<ExtraFragment> {
  /**
   * The Provider is stored rather than a resolved presenter, so the presenter is looked up only
   * when injectMembers runs.
   */
  private final Provider<ExtraContract.Presenter> presenterProvider;

  public ExtraFragment_MembersInjector(Provider<ExtraContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ExtraFragment> create(
      Provider<ExtraContract.Presenter> presenterProvider) {
    return new ExtraFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ExtraFragment instance) {
    // get() is called on every injection, so whether fragments share one presenter depends on how
    // the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This is a direct field write from another class, so the fragment's presenter field must not be
   * private.
   */
  public static void injectPresenter(ExtraFragment instance, ExtraContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
