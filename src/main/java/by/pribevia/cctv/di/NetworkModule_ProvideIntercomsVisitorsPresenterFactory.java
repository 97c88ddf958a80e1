/*
 * Builds the IntercomsVisitorsContract.Presenter binding from an IntercomsVisitorsPresenter. get()
 * calls provideInstance with the fields set in the constructor. provideInstance fetches one
 * presenter from the provider and passes it to proxyProvideIntercomsVisitorsPresenter. That method
 * has the module produce the contract value and throws if it is null. create and provideInstance
 * are static, so they can be used without a factory instance.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsContract;
import by.pribevia.cctv.ui.intercom.pages.visitors.IntercomsVisitorsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies IntercomsVisitorsContract.Presenter by passing a IntercomsVisitorsPresenter through
 * NetworkModule.provideIntercomsVisitorsPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideIntercomsVisitorsPresenterFactory implements Factory<IntercomsVisitorsContract.Presenter> {
    /**
     * Module whose provideIntercomsVisitorsPresenter is called on each get(); never reassigned.
     */
    private final NetworkModule module;

    /**
     * Queried once per get(); the presenter obtained is not cached between calls.
     */
    private final Provider<IntercomsVisitorsPresenter> intercomsVisitorsPresenterProvider;

    public NetworkModule_ProvideIntercomsVisitorsPresenterFactory(NetworkModule module,
            Provider<IntercomsVisitorsPresenter> intercomsVisitorsPresenterProvider) {
        this.module = module;
        this.intercomsVisitorsPresenterProvider = intercomsVisitorsPresenterProvider;
    }

    @Override
    public IntercomsVisitorsContract.Presenter get() {
        return provideInstance(module, intercomsVisitorsPresenterProvider);
    }

    public static IntercomsVisitorsContract.Presenter provideInstance(NetworkModule module,
            Provider<IntercomsVisitorsPresenter> intercomsVisitorsPresenterProvider) {
        // Provider first, module second: if the provider throws, provideIntercomsVisitorsPresenter
        // is never reached.
        return proxyProvideIntercomsVisitorsPresenter(module, intercomsVisitorsPresenterProvider.get());
    }

    public static NetworkModule_ProvideIntercomsVisitorsPresenterFactory create(NetworkModule module,
            Provider<IntercomsVisitorsPresenter> intercomsVisitorsPresenterProvider) {
        return new NetworkModule_ProvideIntercomsVisitorsPresenterFactory(module, intercomsVisitorsPresenterProvider);
    }

    public static IntercomsVisitorsContract.Presenter proxyProvideIntercomsVisitorsPresenter(NetworkModule instance,
            IntercomsVisitorsPresenter intercomsVisitorsPresenter) {
        // Null from the module turns into a NullPointerException with this message, so callers can
        // rely on a non-null return.
        return Preconditions.checkNotNull(
                instance.provideIntercomsVisitorsPresenter(intercomsVisitorsPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
