/*
 * Builds the ApiClientObservable binding from a Retrofit instance. get() passes the stored module
 * and Retrofit provider to provideInstance. provideInstance fetches a Retrofit and hands it to
 * proxyProvideRepoService. That method lets the module build the client and throws if the result
 * is null.
 */
package by.pribevia.cctv.di;

import com.sysanex.aipixmobilesdk.ApiClientObservable;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the ApiClientObservable that NetworkModule.provideRepoService creates from a Retrofit.
 * Nothing is cached here, so each get() builds a new client.
 */
public final class NetworkModule_ProvideRepoServiceFactory implements Factory<ApiClientObservable> {
    /**
     * Module whose provideRepoService turns a Retrofit into the client.
     */
    private final NetworkModule module;

    /**
     * Supplies the Retrofit the client is built from; read once per get().
     */
    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideRepoServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public ApiClientObservable get() {
        return provideInstance(module, retrofitProvider);
    }

    public static ApiClientObservable provideInstance(NetworkModule module, Provider<Retrofit> retrofitProvider) {
        // Retrofit is obtained before provideRepoService runs; a provider exception stops the call
        // there.
        return proxyProvideRepoService(module, retrofitProvider.get());
    }

    public static NetworkModule_ProvideRepoServiceFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideRepoServiceFactory(module, retrofitProvider);
    }

    public static ApiClientObservable proxyProvideRepoService(NetworkModule instance, Retrofit retrofit) {
        // Throws NullPointerException with this message when provideRepoService returns null.
        return Preconditions.checkNotNull(
                instance.provideRepoService(retrofit),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
