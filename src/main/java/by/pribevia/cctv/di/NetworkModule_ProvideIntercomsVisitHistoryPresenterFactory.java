/*
 * Provides the IntercomsVisitHistoryContract.Presenter binding from an
 * IntercomsVisitHistoryPresenter. get() passes the stored module and provider to provideInstance.
 * provideInstance calls the provider once and hands the result to
 * proxyProvideIntercomsVisitHistoryPresenter. That method asks the module to produce the contract
 * value and throws if the value is null. The static create and provideInstance give access to the
 * same path without an existing factory object.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryContract;
import by.pribevia.cctv.ui.intercom.pages.visit_history.IntercomsVisitHistoryPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies IntercomsVisitHistoryContract.Presenter by passing a IntercomsVisitHistoryPresenter through
 * NetworkModule.provideIntercomsVisitHistoryPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideIntercomsVisitHistoryPresenterFactory implements Factory<IntercomsVisitHistoryContract.Presenter> {
    /**
     * Module that performs the presenter-to-contract step through
     * provideIntercomsVisitHistoryPresenter.
     */
    private final NetworkModule module;

    /**
     * Holds how to get the history presenter rather than a presenter itself, so each get() reads
     * it anew.
     */
    private final Provider<IntercomsVisitHistoryPresenter> intercomsVisitHistoryPresenterProvider;

    public NetworkModule_ProvideIntercomsVisitHistoryPresenterFactory(NetworkModule module,
            Provider<IntercomsVisitHistoryPresenter> intercomsVisitHistoryPresenterProvider) {
        this.module = module;
        this.intercomsVisitHistoryPresenterProvider = intercomsVisitHistoryPresenterProvider;
    }

    @Override
    public IntercomsVisitHistoryContract.Presenter get() {
        return provideInstance(module, intercomsVisitHistoryPresenterProvider);
    }

    public static IntercomsVisitHistoryContract.Presenter provideInstance(NetworkModule module,
            Provider<IntercomsVisitHistoryPresenter> intercomsVisitHistoryPresenterProvider) {
        // Gets the presenter first and only then calls the module; an exception from the provider
        // skips the module call.
        return proxyProvideIntercomsVisitHistoryPresenter(module, intercomsVisitHistoryPresenterProvider.get());
    }

    public static NetworkModule_ProvideIntercomsVisitHistoryPresenterFactory create(NetworkModule module,
            Provider<IntercomsVisitHistoryPresenter> intercomsVisitHistoryPresenterProvider) {
        // Only wraps the constructor; no arguments are checked here.
        return new NetworkModule_ProvideIntercomsVisitHistoryPresenterFactory(module, intercomsVisitHistoryPresenterProvider);
    }

    public static IntercomsVisitHistoryContract.Presenter proxyProvideIntercomsVisitHistoryPresenter(NetworkModule instance,
            IntercomsVisitHistoryPresenter intercomsVisitHistoryPresenter) {
        // checkNotNull passes a non-null module result through and throws NullPointerException
        // with the message below for null.
        return Preconditions.checkNotNull(
                instance.provideIntercomsVisitHistoryPresenter(intercomsVisitHistoryPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
