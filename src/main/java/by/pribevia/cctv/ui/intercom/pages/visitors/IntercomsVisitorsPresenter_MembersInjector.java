/*
 * Assigns a NetworkManager to a visitors presenter's apiManager field. injectMembers pulls the
 * manager from a provider, while the static helper takes it as an argument, which is how the
 * presenter factory reuses it after construction.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsVisitorsPresenter_MembersInjector implements MembersInjector<IntercomsVisitorsPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomsVisitorsPresenter_MembersInjector(
      Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<IntercomsVisitorsPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new IntercomsVisitorsPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(IntercomsVisitorsPresenter instance) {
    // Each call asks the provider anew, so injecting the same presenter twice may swap in a
    // different manager unless the provider is scoped.
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(IntercomsVisitorsPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
