/*
 * Hands an AddIntercomFragment its presenter. It reads the presenter from a Provider and assigns
 * it to the fragment's presenter field, following Dagger's MembersInjector contract. Nothing else
 * on the fragment is touched.
 */
package by.pribevia.cctv.ui.intercom.add_intercom;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddIntercomFragment_MembersInjector implements MembersInjector<AddIntercomFragment> {
  /**
   * Holding the Provider defers resolving the presenter until a fragment is actually injected.
   */
  private final Provider<AddIntercomContract.Presenter> presenterProvider;

  public AddIntercomFragment_MembersInjector(
      Provider<AddIntercomContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddIntercomFragment> create(
      Provider<AddIntercomContract.Presenter> presenterProvider) {
    return new AddIntercomFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AddIntercomFragment instance) {
    // A fresh get() is made per injection, so the provider's scoping decides whether fragments
    // share one presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This writes the field directly, so it needs package access to the fragment's presenter field
   * and cannot work if that field is private.
   */
  public static void injectPresenter(AddIntercomFragment instance,
      AddIntercomContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
