/*
 * Supplies AddVisitorPresenter instances to Dagger. get() forwards to provideInstance, which
 * creates the presenter with its no-argument constructor. It then sets apiManager through
 * AddVisitorPresenter_MembersInjector, so the returned presenter already holds a NetworkManager.
 */
package by.pribevia.cctv.ui.intercom.add_visitor;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddVisitorPresenter_Factory implements Factory<AddVisitorPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public AddVisitorPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public AddVisitorPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static AddVisitorPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    // Injection runs after construction, which means apiManager is still unset inside the
    // presenter's constructor. Each call yields a new presenter.
    AddVisitorPresenter instance = new AddVisitorPresenter();
    AddVisitorPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static AddVisitorPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    // Only keeps the provider; the NetworkManager is fetched later, inside provideInstance.
    return new AddVisitorPresenter_Factory(apiManagerProvider);
  }

  /**
   * The result has no apiManager, so the caller has to inject one before use.
   */
  public static AddVisitorPresenter newAddVisitorPresenter() {
    return new AddVisitorPresenter();
  }
}
