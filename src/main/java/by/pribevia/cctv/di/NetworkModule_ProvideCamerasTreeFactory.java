/*
 * Dagger factory for the shared camera-list BehaviorSubject. get() hands off to provideInstance,
 * which takes the subject from treeProvider and passes it through
 * NetworkModule.provideCamerasTree. The static create and proxy methods let generated components
 * build the factory or call the module directly.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.network.models.Camera;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

import javax.inject.Provider;

public final class NetworkModule_ProvideCamerasTreeFactory implements Factory<BehaviorSubject<ArrayList<Camera>>> {
  private final NetworkModule module;

  /**
   * Supplies the subject that the module method receives and may return unchanged or wrapped.
   */
  private final Provider<BehaviorSubject<ArrayList<Camera>>> treeProvider;

  public NetworkModule_ProvideCamerasTreeFactory(
      NetworkModule module,
      Provider<BehaviorSubject<ArrayList<Camera>>> treeProvider) {
    this.module = module;
    this.treeProvider = treeProvider;
  }

  @Override
  public BehaviorSubject<ArrayList<Camera>> get() {
    return provideInstance(module, treeProvider);
  }

  public static BehaviorSubject<ArrayList<Camera>> provideInstance(
      NetworkModule module, Provider<BehaviorSubject<ArrayList<Camera>>> treeProvider) {
    // The provider is resolved on every call, so scoping is decided by whoever supplies
    // treeProvider.
    return proxyProvideCamerasTree(module, treeProvider.get());
  }

  public static NetworkModule_ProvideCamerasTreeFactory create(
      NetworkModule module, Provider<BehaviorSubject<ArrayList<Camera>>> treeProvider) {
    return new NetworkModule_ProvideCamerasTreeFactory(module, treeProvider);
  }

  public static BehaviorSubject<ArrayList<Camera>> proxyProvideCamerasTree(
      NetworkModule instance, BehaviorSubject<ArrayList<Camera>> tree) {
    // A null from the module method raises a NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(
        instance.provideCamerasTree(tree),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
