/*
 * Links EventsAnalyticsContract.Presenter to EventsAnalyticsPresenter: each get() goes through
 * provideInstance, which asks the provider for the concrete presenter, then through the static
 * proxy, which passes it to NetworkModule.provideEventsAnalyticsPresenter and checks the result
 * for null. No presenter is kept between calls, so repeated gets repeat the whole chain.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsContract;
import by.pribevia.cctv.ui.events.pages.analytics.EventsAnalyticsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EventsAnalyticsContract.Presenter by passing a EventsAnalyticsPresenter through
 * NetworkModule.provideEventsAnalyticsPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideEventsAnalyticsPresenterFactory implements Factory<EventsAnalyticsContract.Presenter> {
    private final NetworkModule module;

    /**
     * The concrete presenter's source, read once per get(); its sharing rules belong to this
     * provider, not to the factory.
     */
    private final Provider<EventsAnalyticsPresenter> eventsAnalyticsPresenterProvider;

    public NetworkModule_ProvideEventsAnalyticsPresenterFactory(NetworkModule module,
            Provider<EventsAnalyticsPresenter> eventsAnalyticsPresenterProvider) {
        this.module = module;
        this.eventsAnalyticsPresenterProvider = eventsAnalyticsPresenterProvider;
    }

    @Override
    public EventsAnalyticsContract.Presenter get() {
        return provideInstance(module, eventsAnalyticsPresenterProvider);
    }

    public static EventsAnalyticsContract.Presenter provideInstance(NetworkModule module,
            Provider<EventsAnalyticsPresenter> eventsAnalyticsPresenterProvider) {
        // The presenter is resolved before the module method runs, so a failure in building it
        // stops here and provideEventsAnalyticsPresenter is not called.
        return proxyProvideEventsAnalyticsPresenter(module, eventsAnalyticsPresenterProvider.get());
    }

    public static NetworkModule_ProvideEventsAnalyticsPresenterFactory create(NetworkModule module,
            Provider<EventsAnalyticsPresenter> eventsAnalyticsPresenterProvider) {
        // Only holds the two arguments; no presenter exists until get() is called.
        return new NetworkModule_ProvideEventsAnalyticsPresenterFactory(module, eventsAnalyticsPresenterProvider);
    }

    public static EventsAnalyticsContract.Presenter proxyProvideEventsAnalyticsPresenter(NetworkModule instance,
            EventsAnalyticsPresenter eventsAnalyticsPresenter) {
        // Throws a NullPointerException with the message below if the module returns null.
        return Preconditions.checkNotNull(
                instance.provideEventsAnalyticsPresenter(eventsAnalyticsPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
