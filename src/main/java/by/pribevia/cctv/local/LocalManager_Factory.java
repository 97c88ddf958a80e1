/*
 * Creates LocalManager instances for Dagger by constructing one directly around a LocalDao from
 * the injected provider; each get() makes a new LocalManager.
 */
package by.pribevia.cctv.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalManager_Factory implements Factory<LocalManager> {
    private final Provider<LocalDao> localDaoProvider;

    public LocalManager_Factory(Provider<LocalDao> localDaoProvider) {
        this.localDaoProvider = localDaoProvider;
    }

    @Override
    public LocalManager get() {
        return provideInstance(localDaoProvider);
    }

    public static LocalManager provideInstance(Provider<LocalDao> localDaoProvider) {
        return new LocalManager(localDaoProvider.get());
    }

    public static LocalManager_Factory create(Provider<LocalDao> localDaoProvider) {
        return new LocalManager_Factory(localDaoProvider);
    }

    /**
     * Takes a ready LocalDao and skips the provider, for callers that resolved it themselves.
     */
    public static LocalManager newLocalManager(LocalDao localDao) {
        return new LocalManager(localDao);
    }
}
