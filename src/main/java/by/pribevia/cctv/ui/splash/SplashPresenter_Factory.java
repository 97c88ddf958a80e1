/*
 * Makes SplashPresenter objects for Dagger. The presenter is constructed with no arguments, and
 * then a NetworkManager from the stored Provider is set through
 * SplashPresenter_MembersInjector.injectApiManager. get defers to provideInstance, so every call
 * constructs a separate presenter.
 */
package by.pribevia.cctv.ui.splash;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashPresenter_Factory implements Factory<SplashPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public SplashPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public SplashPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static SplashPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    SplashPresenter instance = new SplashPresenter();
    // Injection follows construction, so apiManager cannot be used inside the constructor;
    // newSplashPresenter returns a presenter without this step.
    SplashPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static SplashPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new SplashPresenter_Factory(apiManagerProvider);
  }

  public static SplashPresenter newSplashPresenter() {
    return new SplashPresenter();
  }
}
