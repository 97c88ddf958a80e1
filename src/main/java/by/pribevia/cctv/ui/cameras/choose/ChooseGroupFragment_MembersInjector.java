/*
 * Injects two fields into an existing ChooseGroupFragment: a NetworkManager and a
 * ChooseGroupContract.Presenter. injectMembers resolves each provider once and assigns the results
 * through the static setters, network manager first. Injection happens after construction, so the
 * fragment cannot read either field before injectMembers runs.
 */
package by.pribevia.cctv.ui.cameras.choose;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseGroupFragment_MembersInjector implements MembersInjector<ChooseGroupFragment> {
    private final Provider<NetworkManager> apiManagerProvider;
    private final Provider<ChooseGroupContract.Presenter> presenterProvider;

    public ChooseGroupFragment_MembersInjector(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<ChooseGroupContract.Presenter> presenterProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ChooseGroupFragment> create(
            Provider<NetworkManager> apiManagerProvider, 
            Provider<ChooseGroupContract.Presenter> presenterProvider) {
        return new ChooseGroupFragment_MembersInjector(apiManagerProvider, presenterProvider);
    }

    @Override
    public void injectMembers(ChooseGroupFragment instance) {
        // If presenterProvider.get() throws, apiManager is already set but presenter keeps its
        // earlier value.
        injectApiManager(instance, apiManagerProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectApiManager(ChooseGroupFragment instance, NetworkManager apiManager) {
        instance.apiManager = apiManager;
    }

    public static void injectPresenter(ChooseGroupFragment instance, ChooseGroupContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
