/*
 * Creates CamerasPresenter objects with both dependencies filled in. provideInstance builds a
 * presenter with its no-argument constructor, then sets apiManager and then localManager through
 * CamerasPresenter_MembersInjector, taking one value from each provider per presenter. get
 * delegates to provideInstance with the stored providers, and create just wraps them in a new
 * factory.
 */
package by.pribevia.cctv.ui.cameras;

import by.pribevia.cctv.local.LocalManager;
import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CamerasPresenter_Factory implements Factory<CamerasPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    private final Provider<LocalManager> localManagerProvider;

    public CamerasPresenter_Factory(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.localManagerProvider = localManagerProvider;
    }

    @Override
    public CamerasPresenter get() {
        return provideInstance(apiManagerProvider, localManagerProvider);
    }

    public static CamerasPresenter provideInstance(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        CamerasPresenter instance = new CamerasPresenter();
        CamerasPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        CamerasPresenter_MembersInjector.injectLocalManager(instance, localManagerProvider.get());
        return instance;
    }

    public static CamerasPresenter_Factory create(Provider<NetworkManager> apiManagerProvider, Provider<LocalManager> localManagerProvider) {
        return new CamerasPresenter_Factory(apiManagerProvider, localManagerProvider);
    }

    /**
     * Neither manager field is set here, unlike provideInstance.
     */
    public static CamerasPresenter newCamerasPresenter() {
        return new CamerasPresenter();
    }
}
