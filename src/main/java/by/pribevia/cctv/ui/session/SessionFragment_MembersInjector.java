/*
 * Fills the presenter field of a SessionFragment for Dagger. create wraps a Provider, and
 * injectMembers fetches a presenter from it and assigns it through the static injectPresenter,
 * which also accepts a presenter supplied by the caller.
 */
package by.pribevia.cctv.ui.session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionFragment_MembersInjector implements MembersInjector<SessionFragment> {
  private final Provider<SessionContract.Presenter> presenterProvider;

  public SessionFragment_MembersInjector(Provider<SessionContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SessionFragment> create(
      Provider<SessionContract.Presenter> presenterProvider) {
    return new SessionFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SessionFragment instance) {
    // Each call fetches from the provider again, so fragments share a presenter only when the
    // provider hands back one instance.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SessionFragment instance,
      SessionContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
