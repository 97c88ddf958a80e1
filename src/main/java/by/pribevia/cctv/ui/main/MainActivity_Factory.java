/*
 * Creates MainActivity objects by calling the no-argument constructor and then setting the
 * presenter through MainActivity_MembersInjector's static helper, so each activity from get()
 * already holds a MainContract presenter.
 */
package by.pribevia.cctv.ui.main;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainActivity_Factory implements Factory<MainActivity> {
  private final Provider<MainContract.Presenter> presenterProvider;

  public MainActivity_Factory(Provider<MainContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MainActivity get() {
    return provideInstance(presenterProvider);
  }

  public static MainActivity provideInstance(Provider<MainContract.Presenter> presenterProvider) {
    MainActivity instance = new MainActivity();
    MainActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static MainActivity_Factory create(Provider<MainContract.Presenter> presenterProvider) {
    return new MainActivity_Factory(presenterProvider);
  }

  /**
   * Skips the provider entirely, so this method sets no presenter on the returned activity.
   */
  public static MainActivity newMainActivity() {
    return new MainActivity();
  }
}
