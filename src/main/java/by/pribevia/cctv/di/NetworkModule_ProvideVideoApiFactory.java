/*
 * Builds the NetworkManager binding from NetworkModule.provideVideoApi, feeding it an
 * ApiClientObservable and an Android Context. Both dependencies are resolved from their providers
 * inside provideInstance, the API client first and the context second. The module's result is
 * null-checked before it is returned. Each get() repeats this sequence, so any caching depends on
 * the providers or on a scoping wrapper around this factory.
 */
package by.pribevia.cctv.di;

import android.content.Context;

import by.pribevia.cctv.network.NetworkManager;

import com.sysanex.aipixmobilesdk.ApiClientObservable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideVideoApiFactory implements Factory<NetworkManager> {
    private final NetworkModule module;

    private final Provider<ApiClientObservable> videoApiClientProvider;

    private final Provider<Context> contextProvider;

    public NetworkModule_ProvideVideoApiFactory(NetworkModule module,
                                                Provider<ApiClientObservable> videoApiClientProvider, Provider<Context> contextProvider) {
        this.module = module;
        this.videoApiClientProvider = videoApiClientProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public NetworkManager get() {
        return provideInstance(module, videoApiClientProvider, contextProvider);
    }

    public static NetworkManager provideInstance(NetworkModule module,
                                                 Provider<ApiClientObservable> videoApiClientProvider, Provider<Context> contextProvider) {
        // The argument order mirrors provideVideoApi(videoApiClient, context); swapping the two
        // providers would not compile because their types differ.
        return proxyProvideVideoApi(module, videoApiClientProvider.get(), contextProvider.get());
    }

    public static NetworkModule_ProvideVideoApiFactory create(NetworkModule module,
                                                              Provider<ApiClientObservable> videoApiClientProvider, Provider<Context> contextProvider) {
        return new NetworkModule_ProvideVideoApiFactory(module, videoApiClientProvider, contextProvider);
    }

    public static NetworkManager proxyProvideVideoApi(NetworkModule instance,
                                                      ApiClientObservable videoApiClient,
                                                      Context context) {
        // A null NetworkManager from the module stops injection here with NullPointerException
        // rather than surfacing later at a use site.
        return Preconditions.checkNotNull(
                instance.provideVideoApi(videoApiClient, context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
