/*
 * Places a password presenter into a password fragment's presenter field, fetched from a provider
 * in injectMembers or passed straight into the static injectPresenter helper.
 */
package by.pribevia.cctv.ui.password;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordFragment_MembersInjector implements MembersInjector<PasswordFragment> {
  private final Provider<PasswordContract.Presenter> presenterProvider;

  public PasswordFragment_MembersInjector(
      Provider<PasswordContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PasswordFragment> create(
      Provider<PasswordContract.Presenter> presenterProvider) {
    return new PasswordFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PasswordFragment instance) {
    // Each injection calls get() again, so reinjecting a fragment may hand it a different
    // presenter unless the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PasswordFragment instance,
      PasswordContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
