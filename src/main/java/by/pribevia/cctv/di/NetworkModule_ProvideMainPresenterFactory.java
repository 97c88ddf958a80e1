/*
 * Exposes a MainPresenter as the MainContract.Presenter binding. get() forwards the stored module
 * and provider to provideInstance. provideInstance draws a presenter and passes it to
 * proxyProvideMainPresenter, which calls the module and throws on a null result.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.main.MainContract;
import by.pribevia.cctv.ui.main.MainPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies MainContract.Presenter by passing a MainPresenter through
 * NetworkModule.provideMainPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideMainPresenterFactory implements Factory<MainContract.Presenter> {
    /**
     * Source of provideMainPresenter; set once in the constructor.
     */
    private final NetworkModule module;

    /**
     * Read on each get() to obtain the main presenter.
     */
    private final Provider<MainPresenter> mainPresenterProvider;

    public NetworkModule_ProvideMainPresenterFactory(NetworkModule module,
            Provider<MainPresenter> mainPresenterProvider) {
        this.module = module;
        this.mainPresenterProvider = mainPresenterProvider;
    }

    @Override
    public MainContract.Presenter get() {
        return provideInstance(module, mainPresenterProvider);
    }

    public static MainContract.Presenter provideInstance(NetworkModule module,
            Provider<MainPresenter> mainPresenterProvider) {
        // Fetches the presenter first, then has the module convert it.
        return proxyProvideMainPresenter(module, mainPresenterProvider.get());
    }

    public static NetworkModule_ProvideMainPresenterFactory create(NetworkModule module,
            Provider<MainPresenter> mainPresenterProvider) {
        return new NetworkModule_ProvideMainPresenterFactory(module, mainPresenterProvider);
    }

    public static MainContract.Presenter proxyProvideMainPresenter(NetworkModule instance,
            MainPresenter mainPresenter) {
        // A null from provideMainPresenter raises a NullPointerException with this message, so
        // callers never get null.
        return Preconditions.checkNotNull(
                instance.provideMainPresenter(mainPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
