/*
 * Builds ReportPresenter objects for Dagger in two steps: the no-argument constructor, then a
 * NetworkManager from the stored Provider set through
 * ReportPresenter_MembersInjector.injectApiManager. Because get delegates to provideInstance, each
 * get call constructs a fresh presenter.
 */
package by.pribevia.cctv.ui.report;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportPresenter_Factory implements Factory<ReportPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public ReportPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public ReportPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static ReportPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    ReportPresenter instance = new ReportPresenter();
    // The manager is set after construction, so ReportPresenter's constructor cannot use
    // apiManager; newReportPresenter skips this step entirely.
    ReportPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static ReportPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new ReportPresenter_Factory(apiManagerProvider);
  }

  public static ReportPresenter newReportPresenter() {
    return new ReportPresenter();
  }
}
