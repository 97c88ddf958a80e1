/*
 * Supplies IntercomCallingPresenter instances to Dagger. get() goes through provideInstance, which
 * constructs the presenter and then injects apiManager from the NetworkManager provider via
 * IntercomCallingPresenter_MembersInjector. Callers therefore receive a presenter that already
 * holds its network manager.
 */
package by.pribevia.cctv.ui.intercom.call;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntercomCallingPresenter_Factory implements Factory<IntercomCallingPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public IntercomCallingPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public IntercomCallingPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static IntercomCallingPresenter provideInstance(
      Provider<NetworkManager> apiManagerProvider) {
    // The object is created first because its field can only be injected once the object exists.
    // Each get() produces a separate presenter.
    IntercomCallingPresenter instance = new IntercomCallingPresenter();
    IntercomCallingPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static IntercomCallingPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    // This holds the provider without resolving it; the NetworkManager is only requested when an
    // instance is built.
    return new IntercomCallingPresenter_Factory(apiManagerProvider);
  }

  /**
   * Bypasses injection and returns a presenter with apiManager unset.
   */
  public static IntercomCallingPresenter newIntercomCallingPresenter() {
    return new IntercomCallingPresenter();
  }
}
