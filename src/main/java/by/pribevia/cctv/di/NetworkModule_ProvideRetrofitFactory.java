/*
 * Produces the Retrofit binding from a Gson. get() calls provideInstance with the stored module
 * and Gson provider. provideInstance fetches a Gson and passes it to proxyProvideRetrofit, which
 * has the module build the Retrofit and throws if it returns null.
 */
package by.pribevia.cctv.di;

import com.google.gson.Gson;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the Retrofit of NetworkModule.provideRetrofit for a Gson. Nothing is cached here, so
 * each get() builds a new Retrofit.
 */
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
    /**
     * Module whose provideRetrofit builds the Retrofit.
     */
    private final NetworkModule module;

    /**
     * Supplies the Gson handed to provideRetrofit, read once per get().
     */
    private final Provider<Gson> gsonProvider;

    public NetworkModule_ProvideRetrofitFactory(NetworkModule module, Provider<Gson> gsonProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public Retrofit get() {
        return provideInstance(module, gsonProvider);
    }

    public static Retrofit provideInstance(NetworkModule module, Provider<Gson> gsonProvider) {
        // Gson is fetched before the module runs.
        return proxyProvideRetrofit(module, gsonProvider.get());
    }

    public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module, Provider<Gson> gsonProvider) {
        return new NetworkModule_ProvideRetrofitFactory(module, gsonProvider);
    }

    public static Retrofit proxyProvideRetrofit(NetworkModule instance, Gson gson) {
        // A null from provideRetrofit raises a NullPointerException with this message.
        return Preconditions.checkNotNull(
                instance.provideRetrofit(gson),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
