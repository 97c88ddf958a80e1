/*
 * Constructs NetworkManager objects from an ApiClientObservable and an Android Context. These are
 * either resolved from providers through get()/provideInstance or passed in directly through
 * newNetworkManager. Every path calls the NetworkManager constructor, so each call yields a new
 * instance.
 */
package by.pribevia.cctv.network;

import android.content.Context;

import com.sysanex.aipixmobilesdk.ApiClientObservable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkManager_Factory implements Factory<NetworkManager> {
    private final Provider<ApiClientObservable> apiClientProvider;

    private final Provider<Context> contextProvider;

    public NetworkManager_Factory(Provider<ApiClientObservable> apiClientProvider, Provider<Context> contextProvider) {
        this.apiClientProvider = apiClientProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public NetworkManager get() {
        return provideInstance(apiClientProvider, contextProvider);
    }

    public static NetworkManager provideInstance(Provider<ApiClientObservable> apiClientProvider,
                                                 Provider<Context> contextProvider) {
        // Both providers are consulted on every call; the client is obtained before the context,
        // matching the constructor's parameter order.
        return new NetworkManager(apiClientProvider.get(), contextProvider.get());
    }

    public static NetworkManager_Factory create(Provider<ApiClientObservable> apiClientProvider,
                                                Provider<Context> contextProvider) {
        return new NetworkManager_Factory(apiClientProvider, contextProvider);
    }

    /**
     * Bypasses the providers entirely, for callers that already hold both dependencies.
     */
    public static NetworkManager newNetworkManager(ApiClientObservable apiClient,
                                                   Context context) {
        return new NetworkManager(apiClient, context);
    }
}
