/*
 * Hands an AddVisitorFragment its presenter. It pulls the presenter from a Provider and stores it
 * in the fragment's presenter field, following Dagger's MembersInjector contract. The fragment
 * does not construct the presenter itself.
 */
package by.pribevia.cctv.ui.intercom.add_visitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddVisitorFragment_MembersInjector implements MembersInjector<AddVisitorFragment> {
  /**
   * The presenter is fetched lazily through this Provider, only when injectMembers is called.
   */
  private final Provider<AddVisitorContract.Presenter> presenterProvider;

  public AddVisitorFragment_MembersInjector(
      Provider<AddVisitorContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddVisitorFragment> create(
      Provider<AddVisitorContract.Presenter> presenterProvider) {
    return new AddVisitorFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AddVisitorFragment instance) {
    // Each injection calls get() again, so fragments share a presenter only if the provider is
    // scoped to return one.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This writes the field from outside the fragment, so the presenter field must be visible within
   * the package.
   */
  public static void injectPresenter(AddVisitorFragment instance,
      AddVisitorContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
