/*
 * Writes a NetworkManager from the stored provider into the apiManager field of an existing
 * ChooseGroupPresenter. ChooseGroupPresenter_Factory uses the same static injectApiManager, so
 * building through the factory and injecting later set the field identically.
 */
package by.pribevia.cctv.ui.cameras.choose;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseGroupPresenter_MembersInjector implements MembersInjector<ChooseGroupPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    public ChooseGroupPresenter_MembersInjector(
            Provider<NetworkManager> apiManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
    }

    public static MembersInjector<ChooseGroupPresenter> create(
            Provider<NetworkManager> apiManagerProvider) {
        return new ChooseGroupPresenter_MembersInjector(apiManagerProvider);
    }

    @Override
    public void injectMembers(ChooseGroupPresenter instance) {
        injectApiManager(instance, apiManagerProvider.get());
    }

    /**
     * Overwrites any previous value without checks; a null apiManager is stored as is.
     */
    public static void injectApiManager(ChooseGroupPresenter instance, NetworkManager apiManager) {
        instance.apiManager = apiManager;
    }
}
