/*
 * Serves EventsCustomContract.Presenter built on an EventsCustomPresenter: get() pulls the
 * concrete presenter from the provider, passes it to NetworkModule.provideEventsCustomPresenter
 * and returns the module's answer once it is known to be non-null. The static provideInstance and
 * proxy methods repeat these steps for callers without a factory.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.events.pages.custom.EventsCustomContract;
import by.pribevia.cctv.ui.events.pages.custom.EventsCustomPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EventsCustomContract.Presenter by passing a EventsCustomPresenter through
 * NetworkModule.provideEventsCustomPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideEventsCustomPresenterFactory implements Factory<EventsCustomContract.Presenter> {
    private final NetworkModule module;

    /**
     * Where the concrete presenter comes from; whether it is new on each get() is up to this
     * provider.
     */
    private final Provider<EventsCustomPresenter> eventsCustomPresenterProvider;

    public NetworkModule_ProvideEventsCustomPresenterFactory(NetworkModule module,
            Provider<EventsCustomPresenter> eventsCustomPresenterProvider) {
        this.module = module;
        this.eventsCustomPresenterProvider = eventsCustomPresenterProvider;
    }

    @Override
    public EventsCustomContract.Presenter get() {
        return provideInstance(module, eventsCustomPresenterProvider);
    }

    public static EventsCustomContract.Presenter provideInstance(NetworkModule module,
            Provider<EventsCustomPresenter> eventsCustomPresenterProvider) {
        // Provider before module: an exception while building the EventsCustomPresenter prevents
        // the module call.
        return proxyProvideEventsCustomPresenter(module, eventsCustomPresenterProvider.get());
    }

    public static NetworkModule_ProvideEventsCustomPresenterFactory create(NetworkModule module,
            Provider<EventsCustomPresenter> eventsCustomPresenterProvider) {
        // Wraps the arguments without touching the provider.
        return new NetworkModule_ProvideEventsCustomPresenterFactory(module, eventsCustomPresenterProvider);
    }

    public static EventsCustomContract.Presenter proxyProvideEventsCustomPresenter(NetworkModule instance,
            EventsCustomPresenter eventsCustomPresenter) {
        // A null presenter from the module becomes a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                instance.provideEventsCustomPresenter(eventsCustomPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
