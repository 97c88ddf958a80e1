/*
 * Dagger members injector that assigns a NetworkManager to a MarksChildAdapter's apiManager field,
 * asking the provider on each injectMembers call.
 */
package by.pribevia.cctv.ui.marks.adapters;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarksChildAdapter_MembersInjector implements MembersInjector<MarksChildAdapter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public MarksChildAdapter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<MarksChildAdapter> create(
      Provider<NetworkManager> apiManagerProvider) {
    return new MarksChildAdapter_MembersInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(MarksChildAdapter instance) {
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectApiManager(MarksChildAdapter instance, NetworkManager apiManager) {
    // Static, so callers can set the field on an existing adapter without holding an injector
    // instance.
    instance.apiManager = apiManager;
  }
}
