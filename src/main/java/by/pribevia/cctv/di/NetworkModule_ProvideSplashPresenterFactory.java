/*
 * Produces the SplashContract.Presenter binding by passing a SplashPresenter from the supplied
 * provider to NetworkModule.provideSplashPresenter. create() and the constructor only store their
 * arguments; no work happens until get() or provideInstance() runs.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.splash.SplashContract;
import by.pribevia.cctv.ui.splash.SplashPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSplashPresenterFactory implements Factory<SplashContract.Presenter> {
    private final NetworkModule module;

    private final Provider<SplashPresenter> splashPresenterProvider;

    public NetworkModule_ProvideSplashPresenterFactory(NetworkModule module,
                                                       Provider<SplashPresenter> splashPresenterProvider) {
        this.module = module;
        this.splashPresenterProvider = splashPresenterProvider;
    }

    @Override
    public SplashContract.Presenter get() {
        return provideInstance(module, splashPresenterProvider);
    }

    /**
     * Shared by get() and by callers holding their own providers; it resolves the SplashPresenter
     * first, then forwards to the null-checked module call.
     */
    public static SplashContract.Presenter provideInstance(NetworkModule module,
                                                           Provider<SplashPresenter> splashPresenterProvider) {
        return proxyProvideSplashPresenter(module, splashPresenterProvider.get());
    }

    public static NetworkModule_ProvideSplashPresenterFactory create(NetworkModule module,
                                                                     Provider<SplashPresenter> splashPresenterProvider) {
        return new NetworkModule_ProvideSplashPresenterFactory(module, splashPresenterProvider);
    }

    /**
     * The module instance must be non-null, since provideSplashPresenter is invoked on it
     * directly; a null result becomes a NullPointerException carrying the message below.
     */
    public static SplashContract.Presenter proxyProvideSplashPresenter(NetworkModule instance,
                                                                       SplashPresenter splashPresenter) {
        return Preconditions.checkNotNull(
                instance.provideSplashPresenter(splashPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
