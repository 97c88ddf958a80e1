/*
 * Creates IntercomsVisitHistoryPresenter instances for Dagger with a single dependency. get passes
 * the stored NetworkManager provider to provideInstance, which constructs the presenter and sets
 * apiManager through IntercomsVisitHistoryPresenter_MembersInjector.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntercomsVisitHistoryPresenter_Factory implements Factory<IntercomsVisitHistoryPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomsVisitHistoryPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public IntercomsVisitHistoryPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static IntercomsVisitHistoryPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    // Only apiManager is injected here; unlike the main-page presenter factories, no LocalManager
    // is involved.
    IntercomsVisitHistoryPresenter instance = new IntercomsVisitHistoryPresenter();
    IntercomsVisitHistoryPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static IntercomsVisitHistoryPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomsVisitHistoryPresenter_Factory(apiManagerProvider);
  }

  /**
   * Returns the presenter without setting apiManager, leaving that field for the caller to assign.
   */
  public static IntercomsVisitHistoryPresenter newIntercomsVisitHistoryPresenter() {
    return new IntercomsVisitHistoryPresenter();
  }
}
