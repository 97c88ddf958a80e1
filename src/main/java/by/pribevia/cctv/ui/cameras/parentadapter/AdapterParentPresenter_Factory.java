/*
 * Produces AdapterParentPresenter instances for Dagger with both the network and local managers
 * set. get() passes the stored providers to provideInstance, which constructs the presenter and
 * then calls the AdapterParentPresenter_MembersInjector setters in a fixed order: apiManager, then
 * localManager.
 */
package by.pribevia.cctv.ui.cameras.parentadapter;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdapterParentPresenter_Factory implements Factory<AdapterParentPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;
    private final Provider<LocalManager> localManagerProvider;

    public AdapterParentPresenter_Factory(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    @Override
    public AdapterParentPresenter get() {
        return provideInstance(apiManagerProvider, localManagerProvider);
    }

    public static AdapterParentPresenter provideInstance(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        AdapterParentPresenter instance = new AdapterParentPresenter();
        // Each provider is called once per presenter. A new presenter comes back every time, but
        // the managers may be shared instances, depending on their providers.
        AdapterParentPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        AdapterParentPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
        return instance;
    }

    public static AdapterParentPresenter_Factory create(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        // Wraps the providers only; none of them is invoked until get() is called.
        return new AdapterParentPresenter_Factory(apiManagerProvider, localManagerProvider);
    }

    /**
     * Runs the constructor only; neither manager field is assigned here.
     */
    public static AdapterParentPresenter newAdapterParentPresenter() {
        return new AdapterParentPresenter();
    }
}
