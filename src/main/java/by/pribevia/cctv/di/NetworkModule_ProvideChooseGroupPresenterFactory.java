/*
 * Supplies ChooseGroupContract.Presenter from a ChooseGroupPresenter: get() resolves the concrete
 * presenter through its provider, gives it to NetworkModule.provideChooseGroupPresenter and
 * returns the checked result. Code holding just the module and a presenter can call the static
 * proxy directly and gets the same null check.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.cameras.choose.ChooseGroupContract;
import by.pribevia.cctv.ui.cameras.choose.ChooseGroupPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ChooseGroupContract.Presenter by passing a ChooseGroupPresenter through
 * NetworkModule.provideChooseGroupPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideChooseGroupPresenterFactory implements Factory<ChooseGroupContract.Presenter> {
    private final NetworkModule module;

    /**
     * Gives the concrete presenter; a fresh one or a shared one depending on how this provider was
     * set up.
     */
    private final Provider<ChooseGroupPresenter> chooseGroupPresenterProvider;

    public NetworkModule_ProvideChooseGroupPresenterFactory(NetworkModule module,
            Provider<ChooseGroupPresenter> chooseGroupPresenterProvider) {
        this.module = module;
        this.chooseGroupPresenterProvider = chooseGroupPresenterProvider;
    }

    @Override
    public ChooseGroupContract.Presenter get() {
        return provideInstance(module, chooseGroupPresenterProvider);
    }

    public static ChooseGroupContract.Presenter provideInstance(NetworkModule module,
            Provider<ChooseGroupPresenter> chooseGroupPresenterProvider) {
        // The provider is read before the module; if it throws, the module method is never
        // invoked.
        return proxyProvideChooseGroupPresenter(module, chooseGroupPresenterProvider.get());
    }

    public static NetworkModule_ProvideChooseGroupPresenterFactory create(NetworkModule module,
            Provider<ChooseGroupPresenter> chooseGroupPresenterProvider) {
        // Stores the module and provider only; nothing is requested until get().
        return new NetworkModule_ProvideChooseGroupPresenterFactory(module, chooseGroupPresenterProvider);
    }

    public static ChooseGroupContract.Presenter proxyProvideChooseGroupPresenter(NetworkModule instance,
            ChooseGroupPresenter chooseGroupPresenter) {
        // A null from the module is turned into a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                instance.provideChooseGroupPresenter(chooseGroupPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
