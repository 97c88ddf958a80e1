/*
 * Lets code that asks for AddIntercomContract.Presenter be served from an AddIntercomPresenter:
 * get() fetches the concrete presenter from its provider, hands it to the module method and
 * returns the result after a null check. The static create, provideInstance and proxy methods
 * perform the same steps without keeping a factory object around.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomContract;
import by.pribevia.cctv.ui.intercom.add_intercom.AddIntercomPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AddIntercomContract.Presenter by passing a AddIntercomPresenter through
 * NetworkModule.provideAddIntercomPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideAddIntercomPresenterFactory implements Factory<AddIntercomContract.Presenter> {
    private final NetworkModule module;

    /**
     * Supplies the concrete presenter; the factory never builds one itself, so how it is
     * constructed and whether it is shared is up to this provider.
     */
    private final Provider<AddIntercomPresenter> addIntercomPresenterProvider;

    public NetworkModule_ProvideAddIntercomPresenterFactory(NetworkModule module,
            Provider<AddIntercomPresenter> addIntercomPresenterProvider) {
        this.module = module;
        this.addIntercomPresenterProvider = addIntercomPresenterProvider;
    }

    @Override
    public AddIntercomContract.Presenter get() {
        return provideInstance(module, addIntercomPresenterProvider);
    }

    public static AddIntercomContract.Presenter provideInstance(NetworkModule module,
            Provider<AddIntercomPresenter> addIntercomPresenterProvider) {
        // The concrete presenter is obtained before the module is called; if the provider throws,
        // provideAddIntercomPresenter is not reached.
        return proxyProvideAddIntercomPresenter(module, addIntercomPresenterProvider.get());
    }

    public static NetworkModule_ProvideAddIntercomPresenterFactory create(NetworkModule module,
            Provider<AddIntercomPresenter> addIntercomPresenterProvider) {
        return new NetworkModule_ProvideAddIntercomPresenterFactory(module, addIntercomPresenterProvider);
    }

    public static AddIntercomContract.Presenter proxyProvideAddIntercomPresenter(NetworkModule instance,
            AddIntercomPresenter addIntercomPresenter) {
        // A null from the module becomes a NullPointerException with the message below rather than
        // a null presenter for the caller.
        return Preconditions.checkNotNull(
                instance.provideAddIntercomPresenter(addIntercomPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
