/*
 * Exposes an IntercomsSettingsPresenter as the IntercomsSettingsContract.Presenter binding. get()
 * calls provideInstance with the stored module and provider. provideInstance takes one presenter
 * from the provider and routes it through proxyProvideIntercomSettingsPresenter. That method lets
 * the module produce the contract value and throws if the value is null. The static methods can be
 * called without constructing this factory.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsContract;
import by.pribevia.cctv.ui.intercom.settings.IntercomsSettingsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies IntercomsSettingsContract.Presenter by passing a IntercomsSettingsPresenter through
 * NetworkModule.provideIntercomSettingsPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideIntercomSettingsPresenterFactory implements Factory<IntercomsSettingsContract.Presenter> {
    /**
     * Supplies provideIntercomSettingsPresenter; fixed for the factory's lifetime.
     */
    private final NetworkModule module;

    /**
     * Yields the concrete settings presenter each time get() runs.
     */
    private final Provider<IntercomsSettingsPresenter> intercomSettingsPresenterProvider;

    public NetworkModule_ProvideIntercomSettingsPresenterFactory(NetworkModule module,
            Provider<IntercomsSettingsPresenter> intercomSettingsPresenterProvider) {
        this.module = module;
        this.intercomSettingsPresenterProvider = intercomSettingsPresenterProvider;
    }

    @Override
    public IntercomsSettingsContract.Presenter get() {
        return provideInstance(module, intercomSettingsPresenterProvider);
    }

    public static IntercomsSettingsContract.Presenter provideInstance(NetworkModule module,
            Provider<IntercomsSettingsPresenter> intercomSettingsPresenterProvider) {
        // Fetches the presenter before the module is touched, so a failing provider stops the call
        // before provideIntercomSettingsPresenter runs.
        return proxyProvideIntercomSettingsPresenter(module, intercomSettingsPresenterProvider.get());
    }

    public static NetworkModule_ProvideIntercomSettingsPresenterFactory create(NetworkModule module,
            Provider<IntercomsSettingsPresenter> intercomSettingsPresenterProvider) {
        return new NetworkModule_ProvideIntercomSettingsPresenterFactory(module, intercomSettingsPresenterProvider);
    }

    public static IntercomsSettingsContract.Presenter proxyProvideIntercomSettingsPresenter(NetworkModule instance,
            IntercomsSettingsPresenter intercomSettingsPresenter) {
        // Throws NullPointerException with the message below if provideIntercomSettingsPresenter
        // returns null; otherwise returns that value unchanged.
        return Preconditions.checkNotNull(
                instance.provideIntercomSettingsPresenter(intercomSettingsPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
