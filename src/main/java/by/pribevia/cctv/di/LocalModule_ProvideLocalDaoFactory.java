/*
 * Turns a LocalDatabase into its LocalDao: get() first pulls a database from the provider, then
 * passes it to LocalModule.provideLocalDao and rejects a null result. Only the module and the
 * provider are held, so the database lookup is repeated on every get().
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.local.LocalDao;
import by.pribevia.cctv.local.LocalDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the LocalDao of the database through LocalModule.provideLocalDao.
 */
public final class LocalModule_ProvideLocalDaoFactory implements Factory<LocalDao> {
    private final LocalModule module;

    /**
     * Source of the database for each get(); whether it hands back the same instance every time is
     * decided by this provider, not by the factory.
     */
    private final Provider<LocalDatabase> localDatabaseProvider;

    public LocalModule_ProvideLocalDaoFactory(LocalModule module, Provider<LocalDatabase> localDatabaseProvider) {
        this.module = module;
        this.localDatabaseProvider = localDatabaseProvider;
    }

    @Override
    public LocalDao get() {
        return provideInstance(module, localDatabaseProvider);
    }

    public static LocalDao provideInstance(LocalModule module, Provider<LocalDatabase> localDatabaseProvider) {
        // The database is fetched before the module is called, so a failure while obtaining it
        // surfaces from this call and provideLocalDao is never reached.
        return proxyProvideLocalDao(module, localDatabaseProvider.get());
    }

    public static LocalModule_ProvideLocalDaoFactory create(LocalModule module, Provider<LocalDatabase> localDatabaseProvider) {
        return new LocalModule_ProvideLocalDaoFactory(module, localDatabaseProvider);
    }

    public static LocalDao proxyProvideLocalDao(LocalModule instance, LocalDatabase localDatabase) {
        // A null DAO from the module raises a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                instance.provideLocalDao(localDatabase),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
