/*
 * Supplies AddIntercomPresenter instances to Dagger. get() forwards to provideInstance, which
 * constructs the presenter and then fills its apiManager from the NetworkManager provider through
 * AddIntercomPresenter_MembersInjector. The presenter is therefore wired up before anyone receives
 * it.
 */
package by.pribevia.cctv.ui.intercom.add_intercom;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddIntercomPresenter_Factory implements Factory<AddIntercomPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public AddIntercomPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public AddIntercomPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static AddIntercomPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    // The object must exist before its field can be injected, so construction happens first. The
    // provider is queried once per call.
    AddIntercomPresenter instance = new AddIntercomPresenter();
    AddIntercomPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static AddIntercomPresenter_Factory create(
      Provider<NetworkManager> apiManagerProvider) {
    // This stores the provider only and does not call it, so no NetworkManager is resolved until
    // get() runs.
    return new AddIntercomPresenter_Factory(apiManagerProvider);
  }

  /**
   * Skips injection entirely and leaves apiManager unset.
   */
  public static AddIntercomPresenter newAddIntercomPresenter() {
    return new AddIntercomPresenter();
  }
}
