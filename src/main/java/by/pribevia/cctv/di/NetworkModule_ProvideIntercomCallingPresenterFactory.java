/*
 * Adapts an IntercomCallingPresenter into the IntercomCallingContract.Presenter binding. get()
 * hands the stored module and provider to provideInstance. That method pulls one presenter from
 * the provider and passes it to the proxy method, which calls the module's provide method and
 * rejects a null result. The static create and provideInstance let callers build the factory or
 * obtain a presenter without an existing instance.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.call.IntercomCallingContract;
import by.pribevia.cctv.ui.intercom.call.IntercomCallingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies IntercomCallingContract.Presenter by passing a IntercomCallingPresenter through
 * NetworkModule.provideIntercomCallingPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideIntercomCallingPresenterFactory implements Factory<IntercomCallingContract.Presenter> {
    /**
     * Module whose provideIntercomCallingPresenter does the conversion; set once in the
     * constructor and used on every get().
     */
    private final NetworkModule module;

    /**
     * Source of the concrete presenter; it is read once per get() and its result is not kept here.
     */
    private final Provider<IntercomCallingPresenter> intercomCallingPresenterProvider;

    public NetworkModule_ProvideIntercomCallingPresenterFactory(NetworkModule module,
            Provider<IntercomCallingPresenter> intercomCallingPresenterProvider) {
        this.module = module;
        this.intercomCallingPresenterProvider = intercomCallingPresenterProvider;
    }

    @Override
    public IntercomCallingContract.Presenter get() {
        return provideInstance(module, intercomCallingPresenterProvider);
    }

    /**
     * Order matters: the provider is asked first, so an exception from it propagates before the
     * module is called.
     */
    public static IntercomCallingContract.Presenter provideInstance(NetworkModule module,
            Provider<IntercomCallingPresenter> intercomCallingPresenterProvider) {
        return proxyProvideIntercomCallingPresenter(module, intercomCallingPresenterProvider.get());
    }

    public static NetworkModule_ProvideIntercomCallingPresenterFactory create(NetworkModule module,
            Provider<IntercomCallingPresenter> intercomCallingPresenterProvider) {
        return new NetworkModule_ProvideIntercomCallingPresenterFactory(module, intercomCallingPresenterProvider);
    }

    public static IntercomCallingContract.Presenter proxyProvideIntercomCallingPresenter(NetworkModule instance,
            IntercomCallingPresenter intercomCallingPresenter) {
        // checkNotNull throws a NullPointerException with the message below when the module
        // returns null, so get() never yields null.
        return Preconditions.checkNotNull(
                instance.provideIntercomCallingPresenter(intercomCallingPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
