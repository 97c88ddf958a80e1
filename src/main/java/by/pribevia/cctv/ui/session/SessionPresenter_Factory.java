/*
 * Produces SessionPresenter objects for Dagger. provideInstance constructs the presenter with no
 * arguments, then sets its NetworkManager through
 * SessionPresenter_MembersInjector.injectApiManager. get routes through provideInstance, so every
 * request yields a new presenter wired to whatever the provider returns.
 */
package by.pribevia.cctv.ui.session;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionPresenter_Factory implements Factory<SessionPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public SessionPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public SessionPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static SessionPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    SessionPresenter instance = new SessionPresenter();
    // This runs only after the constructor, so apiManager cannot be used during construction;
    // newSessionPresenter returns a presenter without this step.
    SessionPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static SessionPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new SessionPresenter_Factory(apiManagerProvider);
  }

  public static SessionPresenter newSessionPresenter() {
    return new SessionPresenter();
  }
}
