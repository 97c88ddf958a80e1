/*
 * Exposes an AdapterListPresenter under the AdapterListContract.Presenter binding. The module
 * method is named provideLinearAdapterPresenter, not after the list types. get() delegates to
 * provideInstance, which takes one presenter from the provider and passes it through
 * proxyProvideLinearAdapterPresenter. That method calls the module and rejects a null result. The
 * static methods work without a factory instance.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListContract;
import by.pribevia.cctv.ui.cameras.childadapterlist.AdapterListPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AdapterListContract.Presenter by passing a AdapterListPresenter through
 * NetworkModule.provideLinearAdapterPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideLinearAdapterPresenterFactory implements Factory<AdapterListContract.Presenter> {
    /**
     * Its provideLinearAdapterPresenter performs the conversion; fixed after construction.
     */
    private final NetworkModule module;

    /**
     * Asked once per get() for the list presenter.
     */
    private final Provider<AdapterListPresenter> adapterListPresenterProvider;

    public NetworkModule_ProvideLinearAdapterPresenterFactory(NetworkModule module,
            Provider<AdapterListPresenter> adapterListPresenterProvider) {
        this.module = module;
        this.adapterListPresenterProvider = adapterListPresenterProvider;
    }

    @Override
    public AdapterListContract.Presenter get() {
        return provideInstance(module, adapterListPresenterProvider);
    }

    public static AdapterListContract.Presenter provideInstance(NetworkModule module,
            Provider<AdapterListPresenter> adapterListPresenterProvider) {
        // Obtains the presenter first; a provider exception ends the call before the module runs.
        return proxyProvideLinearAdapterPresenter(module, adapterListPresenterProvider.get());
    }

    public static NetworkModule_ProvideLinearAdapterPresenterFactory create(NetworkModule module,
            Provider<AdapterListPresenter> adapterListPresenterProvider) {
        return new NetworkModule_ProvideLinearAdapterPresenterFactory(module, adapterListPresenterProvider);
    }

    public static AdapterListContract.Presenter proxyProvideLinearAdapterPresenter(NetworkModule instance,
            AdapterListPresenter adapterListPresenter) {
        // A null from provideLinearAdapterPresenter becomes a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(
                instance.provideLinearAdapterPresenter(adapterListPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
