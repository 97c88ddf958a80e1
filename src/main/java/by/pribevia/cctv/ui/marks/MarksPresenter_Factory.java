/*
 * Dagger factory for MarksPresenter: get constructs a presenter with the no-argument constructor,
 * then sets its network manager through MarksPresenter_MembersInjector.
 */
package by.pribevia.cctv.ui.marks;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarksPresenter_Factory implements Factory<MarksPresenter> {
  private final Provider<NetworkManager> apiManagerProvider;

  public MarksPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public MarksPresenter get() {
    return provideInstance(apiManagerProvider);
  }

  public static MarksPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
    MarksPresenter instance = new MarksPresenter();
    // Field injection happens after construction, so the constructor itself cannot use apiManager.
    MarksPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  public static MarksPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
    return new MarksPresenter_Factory(apiManagerProvider);
  }

  /**
   * Returns a presenter with apiManager left unset.
   */
  public static MarksPresenter newMarksPresenter() {
    return new MarksPresenter();
  }
}
