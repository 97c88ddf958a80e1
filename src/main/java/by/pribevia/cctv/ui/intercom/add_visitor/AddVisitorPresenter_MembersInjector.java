/*
 * Fills an AddVisitorPresenter's apiManager from a NetworkManager Provider. The static
 * injectApiManager is what AddVisitorPresenter_Factory uses after constructing a presenter.
 * injectMembers does the same for a presenter supplied by the caller.
 */
package by.pribevia.cctv.ui.intercom.add_visitor;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddVisitorPresenter_MembersInjector implements MembersInjector<AddVisitorPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public AddVisitorPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<AddVisitorPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new AddVisitorPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(AddVisitorPresenter instance) {
    // The provider is queried per call, so injecting twice may swap in a different manager.
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * A plain field write with no null check; it needs apiManager to be non-private.
   */
  public static void injectApiManager(AddVisitorPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
