/*
 * Turns a PasswordPresenter into the PasswordContract.Presenter binding. get() hands the stored
 * module and provider to provideInstance. provideInstance pulls one presenter and sends it through
 * proxyProvidePasswordPresenter. That method calls the module and throws if the module returns
 * null. The static methods can be used without creating this factory.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.password.PasswordContract;
import by.pribevia.cctv.ui.password.PasswordPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies PasswordContract.Presenter by passing a PasswordPresenter through
 * NetworkModule.providePasswordPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvidePasswordPresenterFactory implements Factory<PasswordContract.Presenter> {
    /**
     * Module whose providePasswordPresenter is called on every get().
     */
    private final NetworkModule module;

    /**
     * Asked once per get() for the password presenter.
     */
    private final Provider<PasswordPresenter> passwordPresenterProvider;

    public NetworkModule_ProvidePasswordPresenterFactory(NetworkModule module,
            Provider<PasswordPresenter> passwordPresenterProvider) {
        this.module = module;
        this.passwordPresenterProvider = passwordPresenterProvider;
    }

    @Override
    public PasswordContract.Presenter get() {
        return provideInstance(module, passwordPresenterProvider);
    }

    public static PasswordContract.Presenter provideInstance(NetworkModule module,
            Provider<PasswordPresenter> passwordPresenterProvider) {
        // If the provider throws, providePasswordPresenter is never invoked.
        return proxyProvidePasswordPresenter(module, passwordPresenterProvider.get());
    }

    public static NetworkModule_ProvidePasswordPresenterFactory create(NetworkModule module,
            Provider<PasswordPresenter> passwordPresenterProvider) {
        return new NetworkModule_ProvidePasswordPresenterFactory(module, passwordPresenterProvider);
    }

    public static PasswordContract.Presenter proxyProvidePasswordPresenter(NetworkModule instance,
            PasswordPresenter passwordPresenter) {
        // Non-null module results pass through unchanged; null raises a NullPointerException with
        // the message below.
        return Preconditions.checkNotNull(
                instance.providePasswordPresenter(passwordPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
