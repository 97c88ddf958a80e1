/*
 * Turns an IntercomsMainAdapterPresenter into the IntercomsMainAdapterContract.Presenter binding.
 * get() forwards the stored module and provider to provideInstance. That method fetches one
 * presenter and gives it to proxyProvideIntercomMainAdapterPresenter, which calls the module's
 * provide method and refuses a null result. create and provideInstance are static, so a caller can
 * make the factory or get a presenter without holding an instance.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterContract;
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapterPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies IntercomsMainAdapterContract.Presenter by passing a IntercomsMainAdapterPresenter through
 * NetworkModule.provideIntercomMainAdapterPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideIntercomMainAdapterPresenterFactory implements Factory<IntercomsMainAdapterContract.Presenter> {
    private final NetworkModule module;

    /**
     * Consulted once on every get(); the presenter it returns is passed straight on and not
     * stored.
     */
    private final Provider<IntercomsMainAdapterPresenter> intercomMainAdapterPresenterProvider;

    public NetworkModule_ProvideIntercomMainAdapterPresenterFactory(NetworkModule module,
            Provider<IntercomsMainAdapterPresenter> intercomMainAdapterPresenterProvider) {
        this.module = module;
        this.intercomMainAdapterPresenterProvider = intercomMainAdapterPresenterProvider;
    }

    @Override
    public IntercomsMainAdapterContract.Presenter get() {
        return provideInstance(module, intercomMainAdapterPresenterProvider);
    }

    public static IntercomsMainAdapterContract.Presenter provideInstance(NetworkModule module,
            Provider<IntercomsMainAdapterPresenter> intercomMainAdapterPresenterProvider) {
        return proxyProvideIntercomMainAdapterPresenter(module, intercomMainAdapterPresenterProvider.get());
    }

    /**
     * Equivalent to the constructor. Neither argument is checked here, so a null module fails only
     * later, when get() calls its provide method.
     */
    public static NetworkModule_ProvideIntercomMainAdapterPresenterFactory create(NetworkModule module,
            Provider<IntercomsMainAdapterPresenter> intercomMainAdapterPresenterProvider) {
        return new NetworkModule_ProvideIntercomMainAdapterPresenterFactory(module, intercomMainAdapterPresenterProvider);
    }

    public static IntercomsMainAdapterContract.Presenter proxyProvideIntercomMainAdapterPresenter(NetworkModule instance,
            IntercomsMainAdapterPresenter intercomMainAdapterPresenter) {
        // A null from the module becomes a NullPointerException carrying this message instead of
        // reaching the caller.
        return Preconditions.checkNotNull(
                instance.provideIntercomMainAdapterPresenter(intercomMainAdapterPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
