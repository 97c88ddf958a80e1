/*
 * Serves AddVisitorContract.Presenter from an AddVisitorPresenter: get() delegates to
 * provideInstance, which asks the provider for the concrete presenter and passes it through the
 * static proxy to NetworkModule.provideAddVisitorPresenter. The proxy checks that the module
 * returned a non-null presenter before it is handed back.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorContract;
import by.pribevia.cctv.ui.intercom.add_visitor.AddVisitorPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AddVisitorContract.Presenter by passing a AddVisitorPresenter through
 * NetworkModule.provideAddVisitorPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideAddVisitorPresenterFactory implements Factory<AddVisitorContract.Presenter> {
    private final NetworkModule module;

    /**
     * The concrete presenter's source; one get() on this factory means one get() here.
     */
    private final Provider<AddVisitorPresenter> addVisitorPresenterProvider;

    public NetworkModule_ProvideAddVisitorPresenterFactory(NetworkModule module,
            Provider<AddVisitorPresenter> addVisitorPresenterProvider) {
        this.module = module;
        this.addVisitorPresenterProvider = addVisitorPresenterProvider;
    }

    @Override
    public AddVisitorContract.Presenter get() {
        return provideInstance(module, addVisitorPresenterProvider);
    }

    public static AddVisitorContract.Presenter provideInstance(NetworkModule module,
            Provider<AddVisitorPresenter> addVisitorPresenterProvider) {
        // Provider first, module second: an exception while building the AddVisitorPresenter
        // leaves the module method uncalled.
        return proxyProvideAddVisitorPresenter(module, addVisitorPresenterProvider.get());
    }

    public static NetworkModule_ProvideAddVisitorPresenterFactory create(NetworkModule module,
            Provider<AddVisitorPresenter> addVisitorPresenterProvider) {
        // Only wraps the arguments; no presenter is built until get().
        return new NetworkModule_ProvideAddVisitorPresenterFactory(module, addVisitorPresenterProvider);
    }

    public static AddVisitorContract.Presenter proxyProvideAddVisitorPresenter(NetworkModule instance,
            AddVisitorPresenter addVisitorPresenter) {
        // Throws a NullPointerException with the message below if the module returns null.
        return Preconditions.checkNotNull(
                instance.provideAddVisitorPresenter(addVisitorPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
