/*
 * Maps the AuthContract.Presenter request onto an AuthPresenter: get() asks its provider for the
 * concrete presenter, gives it to NetworkModule.provideAuthPresenter and returns the checked
 * result. The module decides what is returned for the contract type.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.auth.AuthContract;
import by.pribevia.cctv.ui.auth.AuthPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AuthContract.Presenter by passing a AuthPresenter through
 * NetworkModule.provideAuthPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideAuthPresenterFactory implements Factory<AuthContract.Presenter> {
    private final NetworkModule module;

    /**
     * Provides the concrete AuthPresenter; its lifetime and sharing are set by this provider.
     */
    private final Provider<AuthPresenter> authPresenterProvider;

    public NetworkModule_ProvideAuthPresenterFactory(NetworkModule module,
            Provider<AuthPresenter> authPresenterProvider) {
        this.module = module;
        this.authPresenterProvider = authPresenterProvider;
    }

    @Override
    public AuthContract.Presenter get() {
        return provideInstance(module, authPresenterProvider);
    }

    public static AuthContract.Presenter provideInstance(NetworkModule module,
            Provider<AuthPresenter> authPresenterProvider) {
        // The presenter is fetched before the module call, so a failure here never reaches
        // provideAuthPresenter.
        return proxyProvideAuthPresenter(module, authPresenterProvider.get());
    }

    public static NetworkModule_ProvideAuthPresenterFactory create(NetworkModule module,
            Provider<AuthPresenter> authPresenterProvider) {
        return new NetworkModule_ProvideAuthPresenterFactory(module, authPresenterProvider);
    }

    public static AuthContract.Presenter proxyProvideAuthPresenter(NetworkModule instance,
            AuthPresenter authPresenter) {
        // A null result from the module throws a NullPointerException carrying the message below.
        return Preconditions.checkNotNull(
                instance.provideAuthPresenter(authPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
