/*
 * Builds the LocalDatabase from a Context: get() takes a Context from the context provider, passes
 * it to LocalModule.provideLocalDatabase and rejects a null result. The factory holds no Context
 * of its own, so the provider is read anew on each get().
 */
package by.pribevia.cctv.di;

import android.content.Context;
import by.pribevia.cctv.local.LocalDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the LocalDatabase of LocalModule.provideLocalDatabase. Nothing is cached here; the
 * component wraps this factory to keep one database.
 */
public final class LocalModule_ProvideLocalDatabaseFactory implements Factory<LocalDatabase> {
    private final LocalModule module;

    /**
     * Read once per get(); if it does not cache, the module may be handed a different Context
     * object on each call.
     */
    private final Provider<Context> contextProvider;

    public LocalModule_ProvideLocalDatabaseFactory(LocalModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LocalDatabase get() {
        return provideInstance(module, contextProvider);
    }

    public static LocalDatabase provideInstance(LocalModule module, Provider<Context> contextProvider) {
        // The Context is resolved first; an exception from the provider stops here before
        // provideLocalDatabase runs.
        return proxyProvideLocalDatabase(module, contextProvider.get());
    }

    public static LocalModule_ProvideLocalDatabaseFactory create(LocalModule module, Provider<Context> contextProvider) {
        // Only stores the module and provider; nothing is read until get() is called.
        return new LocalModule_ProvideLocalDatabaseFactory(module, contextProvider);
    }

    public static LocalDatabase proxyProvideLocalDatabase(LocalModule instance, Context context) {
        // A null database from the module throws a NullPointerException with the message below
        // instead of being returned.
        return Preconditions.checkNotNull(
                instance.provideLocalDatabase(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
