/*
 * Injects the network and local managers into an existing AdapterListPresenter. injectMembers
 * pulls one value from each stored provider and writes it straight into the presenter's apiManager
 * and localManager fields through the static helpers. AdapterListPresenter_Factory also calls
 * those helpers directly, so both paths set the fields the same way.
 */
package by.pribevia.cctv.ui.cameras.childadapterlist;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdapterListPresenter_MembersInjector implements MembersInjector<AdapterListPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;
    private final Provider<LocalManager> localManagerProvider;

    public AdapterListPresenter_MembersInjector(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    public static MembersInjector<AdapterListPresenter> create(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<LocalManager> localManagerProvider) {
        return new AdapterListPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
    }

    @Override
    public void injectMembers(AdapterListPresenter instance) {
        // The api manager is set first, then the local manager; if the second provider throws, the
        // presenter keeps only the first field set.
        injectApiManager(instance, apiManagerProvider.get());
        injectLocalManager(instance, localManagerProvider.get());
    }

    /**
     * Plain field assignment, so apiManager in AdapterListPresenter cannot be private.
     */
    public static void injectApiManager(AdapterListPresenter instance, NetworkManager apiManager) {
        instance.apiManager = apiManager;
    }

    public static void injectLocalManager(AdapterListPresenter instance, LocalManager localManager) {
        instance.localManager = localManager;
    }
}
