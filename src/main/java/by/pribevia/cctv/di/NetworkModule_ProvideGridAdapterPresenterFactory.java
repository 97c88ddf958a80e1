/*
 * Serves AdapterGridContract.Presenter from an AdapterGridPresenter: get() pulls the concrete
 * presenter from its provider and passes it to NetworkModule.provideGridAdapterPresenter,
 * returning the module's answer once it is known to be non-null. The static create,
 * provideInstance and proxy methods give the same steps to callers that hold no factory.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridContract;
import by.pribevia.cctv.ui.cameras.childadaptergrid.AdapterGridPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AdapterGridContract.Presenter by passing a AdapterGridPresenter through
 * NetworkModule.provideGridAdapterPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideGridAdapterPresenterFactory implements Factory<AdapterGridContract.Presenter> {
    private final NetworkModule module;

    /**
     * Supplies the concrete grid presenter; the factory never builds one, so its construction and
     * sharing are set by this provider.
     */
    private final Provider<AdapterGridPresenter> adapterGridPresenterProvider;

    public NetworkModule_ProvideGridAdapterPresenterFactory(NetworkModule module,
            Provider<AdapterGridPresenter> adapterGridPresenterProvider) {
        this.module = module;
        this.adapterGridPresenterProvider = adapterGridPresenterProvider;
    }

    @Override
    public AdapterGridContract.Presenter get() {
        return provideInstance(module, adapterGridPresenterProvider);
    }

    public static AdapterGridContract.Presenter provideInstance(NetworkModule module,
            Provider<AdapterGridPresenter> adapterGridPresenterProvider) {
        // Provider first, module second: if obtaining the AdapterGridPresenter throws,
        // provideGridAdapterPresenter is never called.
        return proxyProvideGridAdapterPresenter(module, adapterGridPresenterProvider.get());
    }

    public static NetworkModule_ProvideGridAdapterPresenterFactory create(NetworkModule module,
            Provider<AdapterGridPresenter> adapterGridPresenterProvider) {
        // Only wraps the arguments; nothing is fetched here.
        return new NetworkModule_ProvideGridAdapterPresenterFactory(module, adapterGridPresenterProvider);
    }

    public static AdapterGridContract.Presenter proxyProvideGridAdapterPresenter(NetworkModule instance,
            AdapterGridPresenter adapterGridPresenter) {
        // A null from the module becomes a NullPointerException with the message below, not a null
        // presenter for the caller.
        return Preconditions.checkNotNull(
                instance.provideGridAdapterPresenter(adapterGridPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
