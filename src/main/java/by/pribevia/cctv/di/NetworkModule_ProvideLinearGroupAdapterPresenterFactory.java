/*
 * Supplies the AdapterParentContract.Presenter binding from an AdapterParentPresenter. The
 * conversion goes through the module method provideLinearGroupAdapterPresenter. get() calls
 * provideInstance with the stored module and provider. provideInstance fetches a presenter and
 * passes it to the proxy, which calls the module and throws if it returns null. create and
 * provideInstance are static.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentContract;
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AdapterParentContract.Presenter by passing a AdapterParentPresenter through
 * NetworkModule.provideLinearGroupAdapterPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideLinearGroupAdapterPresenterFactory implements Factory<AdapterParentContract.Presenter> {
    /**
     * Module used by every get(); its provideLinearGroupAdapterPresenter does the conversion.
     */
    private final NetworkModule module;

    /**
     * Delivers the parent adapter presenter; read once for each get().
     */
    private final Provider<AdapterParentPresenter> adapterParentPresenterProvider;

    public NetworkModule_ProvideLinearGroupAdapterPresenterFactory(NetworkModule module,
            Provider<AdapterParentPresenter> adapterParentPresenterProvider) {
        this.module = module;
        this.adapterParentPresenterProvider = adapterParentPresenterProvider;
    }

    @Override
    public AdapterParentContract.Presenter get() {
        return provideInstance(module, adapterParentPresenterProvider);
    }

    public static AdapterParentContract.Presenter provideInstance(NetworkModule module,
            Provider<AdapterParentPresenter> adapterParentPresenterProvider) {
        // Provider call precedes the module call, so the module only runs when a presenter was
        // actually obtained.
        return proxyProvideLinearGroupAdapterPresenter(module, adapterParentPresenterProvider.get());
    }

    public static NetworkModule_ProvideLinearGroupAdapterPresenterFactory create(NetworkModule module,
            Provider<AdapterParentPresenter> adapterParentPresenterProvider) {
        return new NetworkModule_ProvideLinearGroupAdapterPresenterFactory(module, adapterParentPresenterProvider);
    }

    public static AdapterParentContract.Presenter proxyProvideLinearGroupAdapterPresenter(NetworkModule instance,
            AdapterParentPresenter adapterParentPresenter) {
        // Throws NullPointerException with the message below when the module returns null.
        return Preconditions.checkNotNull(
                instance.provideLinearGroupAdapterPresenter(adapterParentPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
