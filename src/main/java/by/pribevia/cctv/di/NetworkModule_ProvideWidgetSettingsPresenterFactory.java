/*
 * Supplies WidgetSettingsContract.Presenter instances through
 * NetworkModule.provideWidgetSettingsPresenter. get() resolves a WidgetSettingsPresenter from its
 * provider, passes it to the module method and returns the non-null result. The static helpers
 * expose the same steps for callers that already hold a module and either a provider or a concrete
 * presenter.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsContract;
import by.pribevia.cctv.ui.widgets.intercom.widget_settings.WidgetSettingsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideWidgetSettingsPresenterFactory implements Factory<WidgetSettingsContract.Presenter> {
    private final NetworkModule module;

    /**
     * Held unresolved so the presenter is obtained at request time; constructing this factory
     * triggers no presenter creation.
     */
    private final Provider<WidgetSettingsPresenter> widgetSettingsPresenterProvider;

    public NetworkModule_ProvideWidgetSettingsPresenterFactory(NetworkModule module,
                                                               Provider<WidgetSettingsPresenter> widgetSettingsPresenterProvider) {
        this.module = module;
        this.widgetSettingsPresenterProvider = widgetSettingsPresenterProvider;
    }

    @Override
    public WidgetSettingsContract.Presenter get() {
        return provideInstance(module, widgetSettingsPresenterProvider);
    }

    public static WidgetSettingsContract.Presenter provideInstance(NetworkModule module,
                                                                   Provider<WidgetSettingsPresenter> widgetSettingsPresenterProvider) {
        // Resolution happens per call, so for two get() calls the module receives whatever the
        // provider returns each time.
        return proxyProvideWidgetSettingsPresenter(module, widgetSettingsPresenterProvider.get());
    }

    public static NetworkModule_ProvideWidgetSettingsPresenterFactory create(NetworkModule module,
                                                                             Provider<WidgetSettingsPresenter> widgetSettingsPresenterProvider) {
        return new NetworkModule_ProvideWidgetSettingsPresenterFactory(module, widgetSettingsPresenterProvider);
    }

    public static WidgetSettingsContract.Presenter proxyProvideWidgetSettingsPresenter(NetworkModule instance,
                                                                                       WidgetSettingsPresenter widgetSettingsPresenter) {
        // Throws NullPointerException with this message when the module returns null.
        return Preconditions.checkNotNull(
                instance.provideWidgetSettingsPresenter(widgetSettingsPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
