/*
 * Routes Gson requests to AppModule: get() calls provideInstance, which hands the module to the
 * static proxy, and the proxy asks the module and checks the result. The static methods give the
 * same result without a factory object.
 */
package by.pribevia.cctv.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Gson of AppModule.providesGson. Nothing is cached here; the component wraps this
 * factory to keep one instance.
 */
public final class AppModule_ProvidesGsonFactory implements Factory<Gson> {
    /**
     * The only state; set once by the constructor and final.
     */
    private final AppModule module;

    public AppModule_ProvidesGsonFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Gson get() {
        return provideInstance(module);
    }

    public static Gson provideInstance(AppModule module) {
        return proxyProvidesGson(module);
    }

    public static AppModule_ProvidesGsonFactory create(AppModule module) {
        return new AppModule_ProvidesGsonFactory(module);
    }

    public static Gson proxyProvidesGson(AppModule instance) {
        // A null Gson from the module becomes a NullPointerException with the message below, not a
        // null value for the caller.
        return Preconditions.checkNotNull(
                instance.providesGson(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
