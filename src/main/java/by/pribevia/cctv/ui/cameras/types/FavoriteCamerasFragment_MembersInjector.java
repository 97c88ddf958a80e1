/*
 * Supplies a FavoriteCamerasFragment with its LocalManager through Dagger members injection:
 * injectMembers reads the provider once and stores the result in the fragment's localManager field
 * via injectLocalManager.
 */
package by.pribevia.cctv.ui.cameras.types;

import by.pribevia.cctv.local.LocalManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoriteCamerasFragment_MembersInjector
    implements MembersInjector<FavoriteCamerasFragment> {
  private final Provider<LocalManager> localManagerProvider;

  public FavoriteCamerasFragment_MembersInjector(
      Provider<LocalManager> localManagerProvider) {
    this.localManagerProvider = localManagerProvider;
  }

  public static MembersInjector<FavoriteCamerasFragment> create(
      Provider<LocalManager> localManagerProvider) {
    return new FavoriteCamerasFragment_MembersInjector(localManagerProvider);
  }

  @Override
  public void injectMembers(FavoriteCamerasFragment instance) {
    injectLocalManager(instance, localManagerProvider.get());
  }

  public static void injectLocalManager(FavoriteCamerasFragment instance,
      LocalManager localManager) {
    // Overwrites any earlier value, so injecting the same fragment twice leaves the second
    // provider result in place.
    instance.localManager = localManager;
  }
}
