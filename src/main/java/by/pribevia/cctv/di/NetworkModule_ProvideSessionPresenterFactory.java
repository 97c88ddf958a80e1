/*
 * Binds SessionContract.Presenter for injection: each get() fetches a SessionPresenter, passes it
 * through NetworkModule.provideSessionPresenter and returns the result. The module instance is
 * stored once, so every call goes through the same NetworkModule object.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.session.SessionContract;
import by.pribevia.cctv.ui.session.SessionPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSessionPresenterFactory implements Factory<SessionContract.Presenter> {
    private final NetworkModule module;

    private final Provider<SessionPresenter> sessionPresenterProvider;

    public NetworkModule_ProvideSessionPresenterFactory(NetworkModule module,
                                                        Provider<SessionPresenter> sessionPresenterProvider) {
        this.module = module;
        this.sessionPresenterProvider = sessionPresenterProvider;
    }

    @Override
    public SessionContract.Presenter get() {
        return provideInstance(module, sessionPresenterProvider);
    }

    public static SessionContract.Presenter provideInstance(NetworkModule module,
                                                            Provider<SessionPresenter> sessionPresenterProvider) {
        // The provider is queried on each call; whether that yields a fresh SessionPresenter or a
        // shared one depends on how that provider was bound, not on this class.
        return proxyProvideSessionPresenter(module, sessionPresenterProvider.get());
    }

    public static NetworkModule_ProvideSessionPresenterFactory create(
            NetworkModule module, Provider<SessionPresenter> sessionPresenterProvider) {
        return new NetworkModule_ProvideSessionPresenterFactory(module, sessionPresenterProvider);
    }

    public static SessionContract.Presenter proxyProvideSessionPresenter(NetworkModule instance,
                                                                         SessionPresenter sessionPresenter) {
        // Fails fast with NullPointerException if the module method returns null, because the
        // binding is not declared nullable.
        return Preconditions.checkNotNull(
                instance.provideSessionPresenter(sessionPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
