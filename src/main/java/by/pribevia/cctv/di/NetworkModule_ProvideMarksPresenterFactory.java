/*
 * Dagger factory that exposes a MarksPresenter under the MarksContract.Presenter interface. get()
 * calls provideInstance, which takes a presenter from marksPresenterProvider and passes it to
 * NetworkModule.provideMarksPresenter. Callers that inject the contract type get whatever the
 * module returns.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.marks.MarksContract;
import by.pribevia.cctv.ui.marks.MarksPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideMarksPresenterFactory implements Factory<MarksContract.Presenter> {
  private final NetworkModule module;

  private final Provider<MarksPresenter> marksPresenterProvider;

  public NetworkModule_ProvideMarksPresenterFactory(
      NetworkModule module,
      Provider<MarksPresenter> marksPresenterProvider) {
    this.module = module;
    this.marksPresenterProvider = marksPresenterProvider;
  }

  @Override
  public MarksContract.Presenter get() {
    return provideInstance(module, marksPresenterProvider);
  }

  public static MarksContract.Presenter provideInstance(
      NetworkModule module, Provider<MarksPresenter> marksPresenterProvider) {
    // The presenter is built by its own provider first, so the module method only binds it to the
    // interface.
    return proxyProvideMarksPresenter(module, marksPresenterProvider.get());
  }

  public static NetworkModule_ProvideMarksPresenterFactory create(
      NetworkModule module, Provider<MarksPresenter> marksPresenterProvider) {
    return new NetworkModule_ProvideMarksPresenterFactory(module, marksPresenterProvider);
  }

  public static MarksContract.Presenter proxyProvideMarksPresenter(
      NetworkModule instance, MarksPresenter marksPresenter) {
    // A null return is rejected here with a NullPointerException rather than handed to the
    // injection site.
    return Preconditions.checkNotNull(
        instance.provideMarksPresenter(marksPresenter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
