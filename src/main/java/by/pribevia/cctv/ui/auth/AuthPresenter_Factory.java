/*
 * Builds AuthPresenter objects. provideInstance constructs a presenter with its no-argument
 * constructor, then sets its apiManager field through AuthPresenter_MembersInjector, taking one
 * NetworkManager from the provider for each presenter. get delegates to it, while newAuthPresenter
 * returns a presenter whose apiManager is not set by this method.
 */
package by.pribevia.cctv.ui.auth;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthPresenter_Factory implements Factory<AuthPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    public AuthPresenter_Factory(Provider<NetworkManager> apiManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
    }

    @Override
    public AuthPresenter get() {
        return provideInstance(apiManagerProvider);
    }

    public static AuthPresenter provideInstance(Provider<NetworkManager> apiManagerProvider) {
        AuthPresenter instance = new AuthPresenter();
        AuthPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        return instance;
    }

    public static AuthPresenter_Factory create(Provider<NetworkManager> apiManagerProvider) {
        return new AuthPresenter_Factory(apiManagerProvider);
    }

    public static AuthPresenter newAuthPresenter() {
        return new AuthPresenter();
    }
}
