/*
 * Builds SearchPresenter objects for Dagger: get calls the no-argument constructor and then fills
 * the apiManager field through SearchPresenter_MembersInjector, so the network manager arrives by
 * field assignment rather than as a constructor argument.
 */
package by.pribevia.cctv.ui.cameras.searching;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchPresenter_Factory implements Factory<SearchPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public SearchPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public SearchPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static SearchPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    SearchPresenter instance = new SearchPresenter();
    // The presenter already exists here with apiManager not yet set by this class;
    // newSearchPresenter skips this step and returns a presenter this class never injects.
    SearchPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static SearchPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    return new SearchPresenter_Factory(apiManagerProvider);
  }

  public static SearchPresenter newSearchPresenter() {
    return new SearchPresenter();
  }
}
