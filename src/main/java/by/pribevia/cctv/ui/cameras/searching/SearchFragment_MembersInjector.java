/*
 * Sets the presenter field of a SearchFragment from a Dagger Provider, either through
 * injectMembers on an injector built by create or directly through the static injectPresenter.
 */
package by.pribevia.cctv.ui.cameras.searching;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector
    implements MembersInjector<SearchFragment> {
  private final Provider<SearchContract.Presenter> presenterProvider;

  public SearchFragment_MembersInjector(Provider<SearchContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<SearchContract.Presenter> presenterProvider) {
    return new SearchFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    // A presenter is requested from the provider on every call, so whether several fragments share
    // one depends on how that provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SearchFragment instance,
      SearchContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
