/*
 * Satisfies CamerasContract.Presenter from a CamerasPresenter: get() runs provideInstance, which
 * pulls the concrete presenter from the provider and hands it with the module to the static proxy.
 * The proxy calls NetworkModule.provideCamerasPresenter and refuses a null answer.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.cameras.CamerasContract;
import by.pribevia.cctv.ui.cameras.CamerasPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CamerasContract.Presenter by passing a CamerasPresenter through
 * NetworkModule.provideCamerasPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideCamerasPresenterFactory implements Factory<CamerasContract.Presenter> {
    private final NetworkModule module;

    /**
     * Source of the concrete presenter; the factory asks it once per get() and keeps nothing.
     */
    private final Provider<CamerasPresenter> camerasPresenterProvider;

    public NetworkModule_ProvideCamerasPresenterFactory(NetworkModule module,
            Provider<CamerasPresenter> camerasPresenterProvider) {
        this.module = module;
        this.camerasPresenterProvider = camerasPresenterProvider;
    }

    @Override
    public CamerasContract.Presenter get() {
        return provideInstance(module, camerasPresenterProvider);
    }

    public static CamerasContract.Presenter provideInstance(NetworkModule module,
            Provider<CamerasPresenter> camerasPresenterProvider) {
        // Fetching happens before the module runs, so an exception while building the
        // CamerasPresenter leaves provideCamerasPresenter uncalled.
        return proxyProvideCamerasPresenter(module, camerasPresenterProvider.get());
    }

    public static NetworkModule_ProvideCamerasPresenterFactory create(NetworkModule module,
            Provider<CamerasPresenter> camerasPresenterProvider) {
        return new NetworkModule_ProvideCamerasPresenterFactory(module, camerasPresenterProvider);
    }

    public static CamerasContract.Presenter proxyProvideCamerasPresenter(NetworkModule instance,
            CamerasPresenter camerasPresenter) {
        // If the module returns null, a NullPointerException with the message below is thrown.
        return Preconditions.checkNotNull(
                instance.provideCamerasPresenter(camerasPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
