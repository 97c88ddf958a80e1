/*
 * Fills two fields of a SplashScreenActivity for Dagger: a splash presenter and a NetworkManager,
 * each drawn from its own Provider. injectMembers reads both providers once per call and assigns
 * both fields. The static injectPresenter and injectApiManager let a caller set either field on
 * its own.
 */
package by.pribevia.cctv.ui.splash;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements
    MembersInjector<SplashScreenActivity> {
  private final Provider<SplashContract.Presenter> presenterProvider;

  private final Provider<NetworkManager> apiManagerProvider;

  public SplashScreenActivity_MembersInjector(
      Provider<SplashContract.Presenter> presenterProvider,
      Provider<NetworkManager> apiManagerProvider) {
    this.presenterProvider = presenterProvider;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<SplashScreenActivity> create(
      Provider<SplashContract.Presenter> presenterProvider,
      Provider<NetworkManager> apiManagerProvider) {
    return new SplashScreenActivity_MembersInjector(presenterProvider, apiManagerProvider);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    // The presenter comes from its provider independently of the activity's own manager, so the
    // presenter's apiManager and the activity's apiManager are one object only if the
    // NetworkManager provider returns a shared instance.
    instance.presenter = presenterProvider.get();
    // Both fields are plain assignments with no dependency between them, so their order here has
    // no effect on the result.
    instance.apiManager = apiManagerProvider.get();
  }

  public static void injectPresenter(SplashScreenActivity instance,
      SplashContract.Presenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectApiManager(SplashScreenActivity instance,
      NetworkManager apiManager) {
    instance.apiManager = apiManager;
  }
}
