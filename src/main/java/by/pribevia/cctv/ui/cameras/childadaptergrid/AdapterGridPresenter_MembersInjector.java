/*
 * Assigns the NetworkManager and LocalManager dependencies of an AdapterGridPresenter.
 * injectMembers pulls one value from each provider per call and writes apiManager before
 * localManager. The static injectApiManager and injectLocalManager write a value the caller
 * already holds, which is how AdapterGridPresenter_Factory fills a newly constructed presenter.
 */
package by.pribevia.cctv.ui.cameras.childadaptergrid;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdapterGridPresenter_MembersInjector implements MembersInjector<AdapterGridPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    private final Provider<LocalManager> localManagerProvider;

    public AdapterGridPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    public static MembersInjector<AdapterGridPresenter> create(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        return new AdapterGridPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
    }

    @Override
    public void injectMembers(AdapterGridPresenter instance) {
        // A new value is requested from each provider every time, so calling injectMembers again
        // overwrites both fields with whatever the providers return then.
        injectApiManager(instance, apiManagerProvider.get());
        injectLocalManager(instance, localManagerProvider.get());
    }

    public static void injectApiManager(AdapterGridPresenter instance, NetworkManager apiManager) {
        instance.apiManager = apiManager;
    }

    public static void injectLocalManager(AdapterGridPresenter instance, LocalManager localManager) {
        instance.localManager = localManager;
    }
}
