/*
 * Assigns a NetworkManager to a SearchPresenter's apiManager field; the static injectApiManager is
 * shared with SearchPresenter_Factory, while injectMembers serves presenters created elsewhere and
 * pulls a value from the provider each time.
 */
package by.pribevia.cctv.ui.cameras.searching;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchPresenter_MembersInjector
    implements MembersInjector<SearchPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public SearchPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<SearchPresenter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new SearchPresenter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(SearchPresenter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  /**
   * Plain field write with no checks, so a null apiManager is stored as given and a second call
   * replaces the first.
   */
  public static void injectApiManager(SearchPresenter instance, NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
