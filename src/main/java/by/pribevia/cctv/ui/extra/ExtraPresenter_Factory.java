/*
 * Supplies ExtraPresenter instances to Dagger. get() delegates to provideInstance, which builds a
 * presenter with the no-argument constructor. It then sets the presenter's apiManager through
 * ExtraPresenter_MembersInjector, so the NetworkManager is in place before the instance is
 * returned.
 */
package by.pribevia.cctv.ui.extra;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExtraPresenter_Factory implements Factory<ExtraPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public ExtraPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public ExtraPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static ExtraPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    // Construction must come before injection because the field can only be set on an existing
    // object. Each call builds a new presenter.
    ExtraPresenter instance = new ExtraPresenter();
    ExtraPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static ExtraPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new ExtraPresenter_Factory(apiManagerProvider);
  }

  /**
   * Returns a presenter whose apiManager has not been set, so the caller must inject it before
   * use.
   */
  public static ExtraPresenter newExtraPresenter() {
    return new ExtraPresenter();
  }
}
