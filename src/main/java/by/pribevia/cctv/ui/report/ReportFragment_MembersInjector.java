/*
 * Fills the presenter field of a ReportFragment for Dagger. The constructor or create keeps a
 * Provider, and injectMembers asks it for a presenter and passes that to the static
 * injectPresenter, which callers can also use directly with a presenter they already hold.
 */
package by.pribevia.cctv.ui.report;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportFragment_MembersInjector implements MembersInjector<ReportFragment> {
  private final Provider<ReportContract.Presenter> presenterProvider;

  public ReportFragment_MembersInjector(Provider<ReportContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ReportFragment> create(
      Provider<ReportContract.Presenter> presenterProvider) {
    return new ReportFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ReportFragment instance) {
    // Provider.get runs once per injected fragment, so two fragments share a presenter only if the
    // provider returns the same object both times.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ReportFragment instance,
      ReportContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
