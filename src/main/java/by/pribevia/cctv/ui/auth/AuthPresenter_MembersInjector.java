/*
 * Assigns a NetworkManager to an AuthPresenter's apiManager field. injectMembers asks the provider
 * for a value on each call, while the static injectApiManager takes the value directly;
 * AuthPresenter_Factory uses the static form right after construction.
 */
package by.pribevia.cctv.ui.auth;

import by.pribevia.cctv.network.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthPresenter_MembersInjector implements MembersInjector<AuthPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    public AuthPresenter_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
    }

    public static MembersInjector<AuthPresenter> create(
            Provider<NetworkManager> apiManagerProvider) {
        return new AuthPresenter_MembersInjector(apiManagerProvider);
    }

    @Override
    public void injectMembers(AuthPresenter instance) {
        injectApiManager(instance, apiManagerProvider.get());
    }

    public static void injectApiManager(AuthPresenter instance, NetworkManager apiManager) {
        // Replaces any earlier value.
        instance.apiManager = apiManager;
    }
}
