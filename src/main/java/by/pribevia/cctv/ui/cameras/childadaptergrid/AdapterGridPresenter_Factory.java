/*
 * Creates AdapterGridPresenter objects whose apiManager and localManager fields are filled in.
 * provideInstance constructs the presenter with its no-argument constructor and then sets both
 * fields through AdapterGridPresenter_MembersInjector, drawing one value from each provider per
 * presenter. get calls provideInstance with the providers held by this factory, and create wraps
 * given providers in a new factory.
 */
package by.pribevia.cctv.ui.cameras.childadaptergrid;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdapterGridPresenter_Factory implements Factory<AdapterGridPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;
    private final Provider<LocalManager> localManagerProvider;

    public AdapterGridPresenter_Factory(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {

        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    @Override
    public AdapterGridPresenter get() {
        return provideInstance(apiManagerProvider, localManagerProvider);
    }

    public static AdapterGridPresenter provideInstance(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        // Fields are assigned only after the constructor returns, so the constructor runs before
        // either manager is present.
        AdapterGridPresenter instance = new AdapterGridPresenter();
        AdapterGridPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        AdapterGridPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
        return instance;
    }

    public static AdapterGridPresenter_Factory create(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        return new AdapterGridPresenter_Factory(apiManagerProvider, localManagerProvider);
    }

    /**
     * Does not set either manager field.
     */
    public static AdapterGridPresenter newAdapterGridPresenter() {
        return new AdapterGridPresenter();
    }
}
