/*
 * Hands an AllCamerasFragment its LocalManager: create wraps a provider, injectMembers fetches one
 * LocalManager from it per call and passes it to the static injectLocalManager, which writes the
 * fragment's localManager field.
 */
package by.pribevia.cctv.ui.cameras.types;

import by.pribevia.cctv.local.LocalManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllCamerasFragment_MembersInjector
    implements MembersInjector<AllCamerasFragment> {
  /**
   * Kept for the injector's lifetime; get is called only when injectMembers runs, never at
   * construction.
   */
  private final Provider<LocalManager> localManagerProvider;

  public AllCamerasFragment_MembersInjector(Provider<LocalManager> localManagerProvider) {
    this.localManagerProvider = localManagerProvider;
  }

  public static MembersInjector<AllCamerasFragment> create(
      Provider<LocalManager> localManagerProvider) {
    return new AllCamerasFragment_MembersInjector(localManagerProvider);
  }

  @Override
  public void injectMembers(AllCamerasFragment instance) {
    injectLocalManager(instance, localManagerProvider.get());
  }

  public static void injectLocalManager(AllCamerasFragment instance,
      LocalManager localManager) {
    instance.localManager = localManager;
  }
}
