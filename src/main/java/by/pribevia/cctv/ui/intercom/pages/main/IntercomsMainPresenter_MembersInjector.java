/*
 * Fills the apiManager and localManager fields of an existing IntercomsMainPresenter.
 * injectMembers pulls one value from each stored provider and passes it to a static setter.
 * IntercomsMainPresenter_Factory calls the same setters after constructing the presenter, so both
 * routes set the fields identically.
 */
package by.pribevia.cctv.ui.intercom.pages.main;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomsMainPresenter_MembersInjector implements MembersInjector<IntercomsMainPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public IntercomsMainPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  public static MembersInjector<IntercomsMainPresenter> create(
      Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
    return new IntercomsMainPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
  }

  @Override
  public void injectMembers(IntercomsMainPresenter instance) {
    // The network manager is injected before the local manager. If a provider throws, the
    // presenter may be left with only the first field set.
    injectApiManager(instance, apiManagerProvider.get());
    injectLocalManager(instance, localManagerProvider.get());
  }

  /**
   * Writes the field directly and overwrites any value already there, including on repeated
   * injection.
   */
  public static void injectApiManager(IntercomsMainPresenter instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectLocalManager(IntercomsMainPresenter instance,
      LocalManager localManager) {
    instance.localManager = localManager;
  }
}
