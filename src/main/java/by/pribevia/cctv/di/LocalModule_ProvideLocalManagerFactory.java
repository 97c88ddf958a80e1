/*
 * Adds the manager layer over the DAO: get() pulls a LocalDao from its provider and passes it to
 * LocalModule.provideLocalManager, failing on a null result. Nothing is kept between calls, so the
 * DAO provider is also asked on every get().
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.local.LocalDao;
import by.pribevia.cctv.local.LocalManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a new LocalManager over the LocalDao on each get(), through
 * LocalModule.provideLocalManager.
 */
public final class LocalModule_ProvideLocalManagerFactory implements Factory<LocalManager> {
    private final LocalModule module;

    /**
     * Where each get() obtains its LocalDao; sharing of that DAO depends on this provider.
     */
    private final Provider<LocalDao> localDaoProvider;

    public LocalModule_ProvideLocalManagerFactory(LocalModule module, Provider<LocalDao> localDaoProvider) {
        this.module = module;
        this.localDaoProvider = localDaoProvider;
    }

    @Override
    public LocalManager get() {
        return provideInstance(module, localDaoProvider);
    }

    public static LocalManager provideInstance(LocalModule module, Provider<LocalDao> localDaoProvider) {
        // The DAO is fetched before the module runs, so a failure in producing it means
        // provideLocalManager is never called.
        return proxyProvideLocalManager(module, localDaoProvider.get());
    }

    public static LocalModule_ProvideLocalManagerFactory create(LocalModule module, Provider<LocalDao> localDaoProvider) {
        return new LocalModule_ProvideLocalManagerFactory(module, localDaoProvider);
    }

    public static LocalManager proxyProvideLocalManager(LocalModule instance, LocalDao localDao) {
        // A null manager from the module throws a NullPointerException carrying the message below.
        return Preconditions.checkNotNull(
                instance.provideLocalManager(localDao),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
