/*
 * Sets the apiManager field of an existing NotificationService. The value comes either from a
 * stored provider via injectMembers or from a given NetworkManager via the static
 * injectApiManager.
 */
package by.pribevia.cctv.network;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationService_MembersInjector implements MembersInjector<NotificationService> {
    private final Provider<NetworkManager> apiManagerProvider;

    public NotificationService_MembersInjector(Provider<NetworkManager> apiManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
    }

    public static MembersInjector<NotificationService> create(Provider<NetworkManager> apiManagerProvider) {
        return new NotificationService_MembersInjector(apiManagerProvider);
    }

    @Override
    public void injectMembers(NotificationService instance) {
        injectApiManager(instance, apiManagerProvider.get());
    }

    public static void injectApiManager(NotificationService instance, NetworkManager apiManager) {
        // Direct field write, so apiManager must be reachable from this package; any previous
        // value is overwritten.
        instance.apiManager = apiManager;
    }
}
