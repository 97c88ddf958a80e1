/*
 * Builds visitors presenters for Dagger. get() calls the no-argument constructor, then fills the
 * apiManager field through the members injector's static helper, so each returned instance already
 * holds a NetworkManager taken from the provider at that moment.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntercomsVisitorsPresenter_Factory implements Factory<IntercomsVisitorsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomsVisitorsPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public IntercomsVisitorsPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static IntercomsVisitorsPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    IntercomsVisitorsPresenter instance = new IntercomsVisitorsPresenter();
    // Injection runs after construction, so code in the presenter's constructor cannot see the
    // injected manager.
    IntercomsVisitorsPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static IntercomsVisitorsPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomsVisitorsPresenter_Factory(apiManagerProvider);
  }

  /**
   * Constructs a presenter without consulting the provider, so this method injects no manager.
   */
  public static IntercomsVisitorsPresenter newIntercomsVisitorsPresenter() {
    return new IntercomsVisitorsPresenter();
  }
}
