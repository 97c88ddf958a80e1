/*
 * Sets the apiManager field of a ReportPresenter from a Provider of NetworkManager. injectMembers
 * reads the provider on every call. The static injectApiManager takes a manager that is already
 * resolved, and ReportPresenter_Factory calls it right after constructing a presenter.
 */
package by.pribevia.cctv.ui.report;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportPresenter_MembersInjector implements MembersInjector<ReportPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public ReportPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<ReportPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new ReportPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(ReportPresenter instance) {
    // Writes the field directly rather than going through injectApiManager, with the same effect.
    instance.apiManager = apiManagerProvider.get();
  }

  public static void injectApiManager(ReportPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
