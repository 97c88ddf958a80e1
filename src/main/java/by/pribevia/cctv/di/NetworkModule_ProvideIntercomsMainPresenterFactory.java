/*
 * Maps an IntercomsMainPresenter onto the IntercomsMainContract.Presenter binding. get() delegates
 * to provideInstance, which draws a presenter from the stored provider and passes it, with the
 * stored module, to proxyProvideIntercomsMainPresenter. That last step calls the module's provide
 * method and throws on a null result. create builds the factory; the other two static methods work
 * without one.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainContract;
import by.pribevia.cctv.ui.intercom.pages.main.IntercomsMainPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies IntercomsMainContract.Presenter by passing a IntercomsMainPresenter through
 * NetworkModule.provideIntercomsMainPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideIntercomsMainPresenterFactory implements Factory<IntercomsMainContract.Presenter> {
    /**
     * Target of the provideIntercomsMainPresenter call; assigned once in the constructor.
     */
    private final NetworkModule module;

    /**
     * Asked for a fresh value on every get(); whatever it returns goes straight to the module.
     */
    private final Provider<IntercomsMainPresenter> intercomsMainPresenterProvider;

    public NetworkModule_ProvideIntercomsMainPresenterFactory(NetworkModule module,
            Provider<IntercomsMainPresenter> intercomsMainPresenterProvider) {
        this.module = module;
        this.intercomsMainPresenterProvider = intercomsMainPresenterProvider;
    }

    @Override
    public IntercomsMainContract.Presenter get() {
        return provideInstance(module, intercomsMainPresenterProvider);
    }

    public static IntercomsMainContract.Presenter provideInstance(NetworkModule module,
            Provider<IntercomsMainPresenter> intercomsMainPresenterProvider) {
        // Two steps in fixed order: obtain the presenter, then convert it through the module.
        return proxyProvideIntercomsMainPresenter(module, intercomsMainPresenterProvider.get());
    }

    public static NetworkModule_ProvideIntercomsMainPresenterFactory create(NetworkModule module,
            Provider<IntercomsMainPresenter> intercomsMainPresenterProvider) {
        return new NetworkModule_ProvideIntercomsMainPresenterFactory(module, intercomsMainPresenterProvider);
    }

    public static IntercomsMainContract.Presenter proxyProvideIntercomsMainPresenter(NetworkModule instance,
            IntercomsMainPresenter intercomsMainPresenter) {
        // A null from the module raises a NullPointerException with this message, so no caller
        // receives null.
        return Preconditions.checkNotNull(
                instance.provideIntercomsMainPresenter(intercomsMainPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
