/*
 * Supplies a SearchContract.Presenter to Dagger's object graph by handing a SearchPresenter to
 * NetworkModule.provideSearchPresenter. The SearchPresenter is pulled from its provider on every
 * get() call, and a null result from the module is rejected. The returned presenter is whatever
 * the module method returns for that SearchPresenter.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.cameras.searching.SearchContract;
import by.pribevia.cctv.ui.cameras.searching.SearchPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSearchPresenterFactory implements Factory<SearchContract.Presenter> {
    private final NetworkModule module;

    /**
     * Held unresolved: the constructor only stores it, so no SearchPresenter is obtained until
     * get() or provideInstance() runs.
     */
    private final Provider<SearchPresenter> searchPresenterProvider;

    public NetworkModule_ProvideSearchPresenterFactory(NetworkModule module,
                                                       Provider<SearchPresenter> searchPresenterProvider) {
        this.module = module;
        this.searchPresenterProvider = searchPresenterProvider;
    }

    @Override
    public SearchContract.Presenter get() {
        return provideInstance(module, searchPresenterProvider);
    }

    public static SearchContract.Presenter provideInstance(NetworkModule module,
                                                           Provider<SearchPresenter> searchPresenterProvider) {
        return proxyProvideSearchPresenter(module, searchPresenterProvider.get());
    }

    public static NetworkModule_ProvideSearchPresenterFactory create(NetworkModule module,
                                                                     Provider<SearchPresenter> searchPresenterProvider) {
        return new NetworkModule_ProvideSearchPresenterFactory(module, searchPresenterProvider);
    }

    /**
     * Static entry for callers that already hold a SearchPresenter and want to skip the Provider;
     * a null return from the module throws NullPointerException with the given message.
     */
    public static SearchContract.Presenter proxyProvideSearchPresenter(NetworkModule instance,
                                                                       SearchPresenter searchPresenter) {
        return Preconditions.checkNotNull(
                instance.provideSearchPresenter(searchPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
