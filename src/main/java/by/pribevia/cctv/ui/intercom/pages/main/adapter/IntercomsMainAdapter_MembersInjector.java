/*
 * Gives an IntercomsMainAdapter its presenter via Dagger. The stored provider supplies one
 * IntercomsMainAdapterContract.Presenter per injectMembers call. The static injectPresenter
 * assigns it and can also be called directly with a presenter already in hand.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsMainAdapter_MembersInjector implements MembersInjector<IntercomsMainAdapter> {
  private final Provider<IntercomsMainAdapterContract.Presenter> presenterProvider;

  public IntercomsMainAdapter_MembersInjector(
      Provider<IntercomsMainAdapterContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntercomsMainAdapter> create(
      Provider<IntercomsMainAdapterContract.Presenter> presenterProvider) {
    return new IntercomsMainAdapter_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntercomsMainAdapter instance) {
    // The adapter receives whatever instance the provider returns, either shared or new depending
    // on the provider's scoping.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntercomsMainAdapter instance,
      IntercomsMainAdapterContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
