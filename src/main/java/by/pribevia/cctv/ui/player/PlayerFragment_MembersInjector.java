/*
 * Assigns a presenter to a PlayerFragment after construction: injectMembers pulls one presenter
 * from the provider and passes it to the static injectPresenter, which writes the fragment's
 * presenter field directly.
 */
package by.pribevia.cctv.ui.player;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the presenter field on a PlayerFragment that already exists.
 */
public final class PlayerFragment_MembersInjector implements MembersInjector<PlayerFragment> {
  private final Provider<PlayerContract.Presenter> presenterProvider;

  public PlayerFragment_MembersInjector(Provider<PlayerContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlayerFragment> create(Provider<PlayerContract.Presenter> presenterProvider) {
    return new PlayerFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PlayerFragment instance) {
    // get() is called again on every injection, so whether fragments share one presenter depends
    // on how the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PlayerFragment instance, PlayerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
