/*
 * Wraps a LanguageSettingsPresenter as the LanguageSettingsContract.Presenter binding. get()
 * passes the stored module and provider to provideInstance. provideInstance pulls a presenter and
 * gives it to proxyProvideLanguageSettingsPresenter. That method calls the module's provide method
 * and throws on a null result. The static create and provideInstance allow building the factory or
 * obtaining a presenter directly.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.settings.language.LanguageSettingsContract;
import by.pribevia.cctv.ui.settings.language.LanguageSettingsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies LanguageSettingsContract.Presenter by passing a LanguageSettingsPresenter through
 * NetworkModule.provideLanguageSettingsPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideLanguageSettingsPresenterFactory implements Factory<LanguageSettingsContract.Presenter> {
    /**
     * Performs the conversion through provideLanguageSettingsPresenter; set once and shared by
     * every get().
     */
    private final NetworkModule module;

    /**
     * Source of the language settings presenter, read on every get().
     */
    private final Provider<LanguageSettingsPresenter> languageSettingsPresenterProvider;

    public NetworkModule_ProvideLanguageSettingsPresenterFactory(NetworkModule module,
            Provider<LanguageSettingsPresenter> languageSettingsPresenterProvider) {
        this.module = module;
        this.languageSettingsPresenterProvider = languageSettingsPresenterProvider;
    }

    @Override
    public LanguageSettingsContract.Presenter get() {
        return provideInstance(module, languageSettingsPresenterProvider);
    }

    public static LanguageSettingsContract.Presenter provideInstance(NetworkModule module,
            Provider<LanguageSettingsPresenter> languageSettingsPresenterProvider) {
        // Presenter is obtained before the module is called, so provider errors propagate without
        // invoking the module.
        return proxyProvideLanguageSettingsPresenter(module, languageSettingsPresenterProvider.get());
    }

    public static NetworkModule_ProvideLanguageSettingsPresenterFactory create(NetworkModule module,
            Provider<LanguageSettingsPresenter> languageSettingsPresenterProvider) {
        return new NetworkModule_ProvideLanguageSettingsPresenterFactory(module, languageSettingsPresenterProvider);
    }

    public static LanguageSettingsContract.Presenter proxyProvideLanguageSettingsPresenter(NetworkModule instance,
            LanguageSettingsPresenter languageSettingsPresenter) {
        // Throws NullPointerException with the message below when provideLanguageSettingsPresenter
        // returns null.
        return Preconditions.checkNotNull(
                instance.provideLanguageSettingsPresenter(languageSettingsPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
