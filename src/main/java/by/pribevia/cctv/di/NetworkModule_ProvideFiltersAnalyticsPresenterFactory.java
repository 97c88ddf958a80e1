/*
 * Links FiltersAnalyticsContract.Presenter to FiltersAnalyticsPresenter: each get() calls
 * provideInstance, which asks the provider for the concrete presenter and then calls the static
 * proxy, which passes it to NetworkModule.provideFiltersAnalyticsPresenter and checks the result
 * for null. Nothing is held between calls, so each get() runs the provider and the module again.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsContract;
import by.pribevia.cctv.ui.events.filters.FiltersAnalyticsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies FiltersAnalyticsContract.Presenter by passing a FiltersAnalyticsPresenter through
 * NetworkModule.provideFiltersAnalyticsPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideFiltersAnalyticsPresenterFactory implements Factory<FiltersAnalyticsContract.Presenter> {
    private final NetworkModule module;

    /**
     * The concrete presenter's source, read once per get(); whether the same object comes back
     * each time is decided here.
     */
    private final Provider<FiltersAnalyticsPresenter> filtersAnalyticsPresenterProvider;

    public NetworkModule_ProvideFiltersAnalyticsPresenterFactory(NetworkModule module,
            Provider<FiltersAnalyticsPresenter> filtersAnalyticsPresenterProvider) {
        this.module = module;
        this.filtersAnalyticsPresenterProvider = filtersAnalyticsPresenterProvider;
    }

    @Override
    public FiltersAnalyticsContract.Presenter get() {
        return provideInstance(module, filtersAnalyticsPresenterProvider);
    }

    public static FiltersAnalyticsContract.Presenter provideInstance(NetworkModule module,
            Provider<FiltersAnalyticsPresenter> filtersAnalyticsPresenterProvider) {
        // The presenter is resolved before the module method, so an exception while building it
        // stops the chain and provideFiltersAnalyticsPresenter is not called.
        return proxyProvideFiltersAnalyticsPresenter(module, filtersAnalyticsPresenterProvider.get());
    }

    public static NetworkModule_ProvideFiltersAnalyticsPresenterFactory create(NetworkModule module,
            Provider<FiltersAnalyticsPresenter> filtersAnalyticsPresenterProvider) {
        // Stores the module and the provider only; no presenter is requested until get().
        return new NetworkModule_ProvideFiltersAnalyticsPresenterFactory(module, filtersAnalyticsPresenterProvider);
    }

    public static FiltersAnalyticsContract.Presenter proxyProvideFiltersAnalyticsPresenter(NetworkModule instance,
            FiltersAnalyticsPresenter filtersAnalyticsPresenter) {
        // If the module returns null, a NullPointerException with the message below is thrown
        // instead.
        return Preconditions.checkNotNull(
                instance.provideFiltersAnalyticsPresenter(filtersAnalyticsPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
