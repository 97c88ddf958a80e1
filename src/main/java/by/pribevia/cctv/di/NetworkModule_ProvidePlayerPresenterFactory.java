/*
 * Provides PlayerContract.Presenter from a PlayerPresenter. get() calls provideInstance with the
 * stored module and provider. provideInstance fetches one presenter and gives it to
 * proxyProvidePlayerPresenter, which calls the module's provide method and throws on null. create
 * and provideInstance are static entry points to the same path.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.player.PlayerContract;
import by.pribevia.cctv.ui.player.PlayerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies PlayerContract.Presenter by passing a PlayerPresenter through
 * NetworkModule.providePlayerPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvidePlayerPresenterFactory implements Factory<PlayerContract.Presenter> {
    /**
     * Module performing the conversion through providePlayerPresenter.
     */
    private final NetworkModule module;

    /**
     * Queried on each get() for the player presenter.
     */
    private final Provider<PlayerPresenter> playerPresenterProvider;

    public NetworkModule_ProvidePlayerPresenterFactory(NetworkModule module,
            Provider<PlayerPresenter> playerPresenterProvider) {
        this.module = module;
        this.playerPresenterProvider = playerPresenterProvider;
    }

    @Override
    public PlayerContract.Presenter get() {
        return provideInstance(module, playerPresenterProvider);
    }

    public static PlayerContract.Presenter provideInstance(NetworkModule module,
            Provider<PlayerPresenter> playerPresenterProvider) {
        // Provider is called before the module, so provider failures propagate first.
        return proxyProvidePlayerPresenter(module, playerPresenterProvider.get());
    }

    public static NetworkModule_ProvidePlayerPresenterFactory create(NetworkModule module,
            Provider<PlayerPresenter> playerPresenterProvider) {
        return new NetworkModule_ProvidePlayerPresenterFactory(module, playerPresenterProvider);
    }

    public static PlayerContract.Presenter proxyProvidePlayerPresenter(NetworkModule instance,
            PlayerPresenter playerPresenter) {
        // A null from providePlayerPresenter becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(
                instance.providePlayerPresenter(playerPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
