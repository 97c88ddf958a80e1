/*
 * Fills two fields of a GroupsCamerasFragment, apiManager with a NetworkManager and localManager
 * with a LocalManager, each taken from its own Provider. injectMembers sets them one after the
 * other, and the two static methods let either field be set on its own.
 */
package by.pribevia.cctv.ui.cameras.types;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupsCamerasFragment_MembersInjector
    implements MembersInjector<GroupsCamerasFragment> {
  private final Provider<NetworkManager> apiManagerProvider;

  private final Provider<LocalManager> localManagerProvider;

  public GroupsCamerasFragment_MembersInjector(Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.localManagerProvider = localManagerProvider;
  }

  public static MembersInjector<GroupsCamerasFragment> create(
      Provider<NetworkManager> apiManagerProvider,
      Provider<LocalManager> localManagerProvider) {
    return new GroupsCamerasFragment_MembersInjector(apiManagerProvider, localManagerProvider);
  }

  @Override
  public void injectMembers(GroupsCamerasFragment instance) {
    // The network manager is fetched and assigned first, then the local manager; if
    // apiManagerProvider.get throws, localManager is never set.
    injectApiManager(instance, apiManagerProvider.get());
    injectLocalManager(instance, localManagerProvider.get());
  }

  public static void injectApiManager(GroupsCamerasFragment instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }

  public static void injectLocalManager(GroupsCamerasFragment instance,
      LocalManager localManager) {
    instance.localManager = localManager;
  }
}
