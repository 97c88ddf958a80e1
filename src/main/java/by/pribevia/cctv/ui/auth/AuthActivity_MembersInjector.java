/*
 * Dagger members injector that sets an AuthActivity's presenter field, asking the provider for a
 * value on each injectMembers call; the static injectPresenter lets callers set the field without
 * an injector instance.
 */
package by.pribevia.cctv.ui.auth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<AuthContract.Presenter> presenterProvider;

  public AuthActivity_MembersInjector(Provider<AuthContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<AuthContract.Presenter> presenterProvider) {
    return new AuthActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AuthActivity instance, AuthContract.Presenter presenter) {
    // Direct assignment works because the field is visible within this package.
    instance.presenter = presenter;
  }
}
