/*
 * Builds NotificationService instances in two steps: the no-argument constructor runs first, then
 * a NetworkManager is field-injected through NotificationService_MembersInjector.injectApiManager.
 */
package by.pribevia.cctv.network;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationService_Factory implements Factory<NotificationService> {
    private final Provider<NetworkManager> apiManagerProvider;

    public NotificationService_Factory(Provider<NetworkManager> apiManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
    }

    @Override
    public NotificationService get() {
        return provideInstance(apiManagerProvider);
    }

    public static NotificationService provideInstance(Provider<NetworkManager> apiManagerProvider) {
        NotificationService instance = new NotificationService();
        // Must follow construction, because it assigns the apiManager field of the object just
        // built.
        NotificationService_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        return instance;
    }

    public static NotificationService_Factory create(
            Provider<NetworkManager> apiManagerProvider) {
        return new NotificationService_Factory(apiManagerProvider);
    }

    /**
     * Returns a service whose apiManager has not been injected; pair it with injectApiManager or
     * injectMembers.
     */
    public static NotificationService newNotificationService() {
        return new NotificationService();
    }
}
