/*
 * Sets the presenter field of a visitors fragment from a provider, either per instance through
 * injectMembers or directly through the static injectPresenter helper that other code can call
 * with a presenter it already holds.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsVisitorsFragment_MembersInjector implements MembersInjector<IntercomsVisitorsFragment> {
  private final Provider<IntercomsVisitorsContract.Presenter> presenterProvider;

  public IntercomsVisitorsFragment_MembersInjector(
      Provider<IntercomsVisitorsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntercomsVisitorsFragment> create(
      Provider<IntercomsVisitorsContract.Presenter> presenterProvider) {
    return new IntercomsVisitorsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntercomsVisitorsFragment instance) {
    // A new get() is made on every injection, so whether several fragments share one presenter
    // depends only on how the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntercomsVisitorsFragment instance,
      IntercomsVisitorsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
