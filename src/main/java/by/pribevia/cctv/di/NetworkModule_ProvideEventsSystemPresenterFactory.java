/*
 * Serves EventsSystemContract.Presenter built on an EventsSystemPresenter: get() hands off to
 * provideInstance, which takes the concrete presenter from its provider and feeds it with the
 * module into the static proxy. The proxy calls NetworkModule.provideEventsSystemPresenter and
 * throws rather than return null.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.events.pages.system.EventsSystemContract;
import by.pribevia.cctv.ui.events.pages.system.EventsSystemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EventsSystemContract.Presenter by passing a EventsSystemPresenter through
 * NetworkModule.provideEventsSystemPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideEventsSystemPresenterFactory implements Factory<EventsSystemContract.Presenter> {
    private final NetworkModule module;

    /**
     * Source of the concrete presenter, asked once on every get(); this factory keeps no copy.
     */
    private final Provider<EventsSystemPresenter> eventsSystemPresenterProvider;

    public NetworkModule_ProvideEventsSystemPresenterFactory(NetworkModule module,
            Provider<EventsSystemPresenter> eventsSystemPresenterProvider) {
        this.module = module;
        this.eventsSystemPresenterProvider = eventsSystemPresenterProvider;
    }

    @Override
    public EventsSystemContract.Presenter get() {
        return provideInstance(module, eventsSystemPresenterProvider);
    }

    public static EventsSystemContract.Presenter provideInstance(NetworkModule module,
            Provider<EventsSystemPresenter> eventsSystemPresenterProvider) {
        // The provider runs first, so if building the EventsSystemPresenter fails the module
        // method is never reached.
        return proxyProvideEventsSystemPresenter(module, eventsSystemPresenterProvider.get());
    }

    public static NetworkModule_ProvideEventsSystemPresenterFactory create(NetworkModule module,
            Provider<EventsSystemPresenter> eventsSystemPresenterProvider) {
        // Only stores its arguments; the provider is not read here.
        return new NetworkModule_ProvideEventsSystemPresenterFactory(module, eventsSystemPresenterProvider);
    }

    public static EventsSystemContract.Presenter proxyProvideEventsSystemPresenter(NetworkModule instance,
            EventsSystemPresenter eventsSystemPresenter) {
        // A null from the module throws a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                instance.provideEventsSystemPresenter(eventsSystemPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
