/*
 * Builds AdapterListPresenter objects for Dagger. get() hands the two stored providers to
 * provideInstance, which calls the no-argument constructor and then fills the apiManager and
 * localManager fields through the static setters of AdapterListPresenter_MembersInjector. Each
 * call yields a new presenter; whether the injected managers are shared depends on their
 * providers.
 */
package by.pribevia.cctv.ui.cameras.childadapterlist;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdapterListPresenter_Factory implements Factory<AdapterListPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;
    private final Provider<LocalManager> localManagerProvider;

    public AdapterListPresenter_Factory(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    @Override
    public AdapterListPresenter get() {
        return provideInstance(apiManagerProvider, localManagerProvider);
    }

    public static AdapterListPresenter provideInstance(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        AdapterListPresenter instance = new AdapterListPresenter();
        // The constructor has already run before these assignments, so it cannot see either
        // injected value.
        AdapterListPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        AdapterListPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
        return instance;
    }

    /**
     * Static entry point that only wraps the providers; none of them is invoked until get() is
     * called.
     */
    public static AdapterListPresenter_Factory create(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        return new AdapterListPresenter_Factory(apiManagerProvider, localManagerProvider);
    }

    /**
     * Returns a bare presenter; this method assigns neither manager field, so the caller must
     * inject them afterwards.
     */
    public static AdapterListPresenter newAdapterListPresenter() {
        return new AdapterListPresenter();
    }
}
