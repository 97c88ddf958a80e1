/*
 * Assigns a NetworkManager and a LocalManager to a CamerasPresenter's apiManager and localManager
 * fields. injectMembers draws one value from each provider per call, setting apiManager first and
 * localManager second. CamerasPresenter_Factory calls the static inject methods directly after it
 * constructs a presenter.
 */
package by.pribevia.cctv.ui.cameras;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CamerasPresenter_MembersInjector implements MembersInjector<CamerasPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    private final Provider<LocalManager> localManagerProvider;

    public CamerasPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    public static MembersInjector<CamerasPresenter> create(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        return new CamerasPresenter_MembersInjector(apiManagerProvider, localManagerProvider);
    }

    @Override
    public void injectMembers(CamerasPresenter instance) {
        // Each provider is asked for a value on every call, so whether repeated injections share
        // instances depends on how the providers were bound.
        injectApiManager(instance, apiManagerProvider.get());
        injectLocalManager(instance, localManagerProvider.get());
    }

    public static void injectApiManager(CamerasPresenter instance, NetworkManager apiManager) {
        instance.apiManager = apiManager;
    }

    public static void injectLocalManager(CamerasPresenter instance, LocalManager localManager) {
        instance.localManager = localManager;
    }
}
