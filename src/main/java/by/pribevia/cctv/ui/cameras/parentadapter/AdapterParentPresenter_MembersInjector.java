/*
 * Completes an existing AdapterParentPresenter by assigning its apiManager and localManager
 * fields. injectMembers fetches one value from each provider and routes it through the static
 * setters. AdapterParentPresenter_Factory calls the same setters directly, so the field names are
 * written in one place only.
 */
package by.pribevia.cctv.ui.cameras.parentadapter;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdapterParentPresenter_MembersInjector implements MembersInjector<AdapterParentPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;
    private final Provider<LocalManager> localManagerProvider;

    public AdapterParentPresenter_MembersInjector(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    public static MembersInjector<AdapterParentPresenter> create(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        return new AdapterParentPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
    }

    @Override
    public void injectMembers(AdapterParentPresenter instance) {
        // Fields are set in a fixed order; an exception from the second provider leaves apiManager
        // assigned and localManager untouched.
        injectApiManager(instance, apiManagerProvider.get());
        injectLocalManager(instance, localManagerProvider.get());
    }

    public static void injectApiManager(AdapterParentPresenter instance, NetworkManager apiManager) {
        instance.apiManager = apiManager;
    }

    /**
     * This is a direct field write, so localManager cannot be private in AdapterParentPresenter.
     */
    public static void injectLocalManager(AdapterParentPresenter instance, LocalManager localManager) {
        instance.localManager = localManager;
    }
}
