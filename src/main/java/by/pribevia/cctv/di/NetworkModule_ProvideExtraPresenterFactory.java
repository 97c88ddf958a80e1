/*
 * Supplies ExtraContract.Presenter from an ExtraPresenter: get() obtains the concrete presenter
 * from its provider, gives it to NetworkModule.provideExtraPresenter and returns the result after
 * rejecting null. The module decides what the contract type resolves to.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.extra.ExtraContract;
import by.pribevia.cctv.ui.extra.ExtraPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ExtraContract.Presenter by passing a ExtraPresenter through
 * NetworkModule.provideExtraPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideExtraPresenterFactory implements Factory<ExtraContract.Presenter> {
    private final NetworkModule module;

    /**
     * The concrete ExtraPresenter's source; its sharing is fixed by the provider, not by this
     * factory.
     */
    private final Provider<ExtraPresenter> extraPresenterProvider;

    public NetworkModule_ProvideExtraPresenterFactory(NetworkModule module,
            Provider<ExtraPresenter> extraPresenterProvider) {
        this.module = module;
        this.extraPresenterProvider = extraPresenterProvider;
    }

    @Override
    public ExtraContract.Presenter get() {
        return provideInstance(module, extraPresenterProvider);
    }

    public static ExtraContract.Presenter provideInstance(NetworkModule module,
            Provider<ExtraPresenter> extraPresenterProvider) {
        // The presenter is fetched before the module call; a failure while building it leaves
        // provideExtraPresenter uncalled.
        return proxyProvideExtraPresenter(module, extraPresenterProvider.get());
    }

    public static NetworkModule_ProvideExtraPresenterFactory create(NetworkModule module,
            Provider<ExtraPresenter> extraPresenterProvider) {
        return new NetworkModule_ProvideExtraPresenterFactory(module, extraPresenterProvider);
    }

    public static ExtraContract.Presenter proxyProvideExtraPresenter(NetworkModule instance,
            ExtraPresenter extraPresenter) {
        // Throws a NullPointerException with the message below when the module returns null.
        return Preconditions.checkNotNull(
                instance.provideExtraPresenter(extraPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
