/*
 * Injects the presenter of an IntercomsVisitHistoryFragment. The provider is kept from create or
 * the constructor. injectMembers asks it for one presenter and routes that value through the
 * static injectPresenter, which writes the fragment's field.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsVisitHistoryFragment_MembersInjector implements MembersInjector<IntercomsVisitHistoryFragment> {
  private final Provider<IntercomsVisitHistoryContract.Presenter> presenterProvider;

  public IntercomsVisitHistoryFragment_MembersInjector(
      Provider<IntercomsVisitHistoryContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntercomsVisitHistoryFragment> create(
      Provider<IntercomsVisitHistoryContract.Presenter> presenterProvider) {
    return new IntercomsVisitHistoryFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntercomsVisitHistoryFragment instance) {
    // Calling injectMembers again fetches another presenter and replaces the one already assigned.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntercomsVisitHistoryFragment instance,
      IntercomsVisitHistoryContract.Presenter presenter) {
    // The value is stored without checks, so a null presenter would be set as given.
    instance.presenter = presenter;
  }
}
