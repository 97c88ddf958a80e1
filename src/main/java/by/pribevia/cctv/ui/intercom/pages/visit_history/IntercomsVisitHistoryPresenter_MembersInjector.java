/*
 * Sets the apiManager field of an IntercomsVisitHistoryPresenter from a stored Provider.
 * injectMembers fetches one NetworkManager and delegates to the static injectApiManager, which
 * IntercomsVisitHistoryPresenter_Factory also calls right after building the presenter.
 */
package by.pribevia.cctv.ui.intercom.pages.visit_history;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsVisitHistoryPresenter_MembersInjector implements MembersInjector<IntercomsVisitHistoryPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomsVisitHistoryPresenter_MembersInjector(
      Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<IntercomsVisitHistoryPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomsVisitHistoryPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(IntercomsVisitHistoryPresenter instance) {
    // Each call fetches a manager from the provider and overwrites the current field value.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(IntercomsVisitHistoryPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
