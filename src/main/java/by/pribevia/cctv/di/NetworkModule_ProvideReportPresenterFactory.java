/*
 * Exposes a ReportPresenter as the ReportContract.Presenter binding. get() forwards the stored
 * module and provider to provideInstance. provideInstance pulls one presenter and passes it to
 * proxyProvideReportPresenter, which calls the module and rejects a null result. The static
 * methods also work without a factory instance.
 */
package by.pribevia.cctv.di;

import by.pribevia.cctv.ui.report.ReportContract;
import by.pribevia.cctv.ui.report.ReportPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ReportContract.Presenter by passing a ReportPresenter through
 * NetworkModule.provideReportPresenter. Nothing is cached here, so each get() asks the provider
 * again.
 */
public final class NetworkModule_ProvideReportPresenterFactory implements Factory<ReportContract.Presenter> {
    /**
     * Module whose provideReportPresenter does the conversion; fixed after construction.
     */
    private final NetworkModule module;

    /**
     * Read on each get() to obtain the report presenter.
     */
    private final Provider<ReportPresenter> reportPresenterProvider;

    public NetworkModule_ProvideReportPresenterFactory(NetworkModule module,
            Provider<ReportPresenter> reportPresenterProvider) {
        this.module = module;
        this.reportPresenterProvider = reportPresenterProvider;
    }

    @Override
    public ReportContract.Presenter get() {
        return provideInstance(module, reportPresenterProvider);
    }

    public static ReportContract.Presenter provideInstance(NetworkModule module,
            Provider<ReportPresenter> reportPresenterProvider) {
        // Presenter first, module second; a provider failure skips the module call.
        return proxyProvideReportPresenter(module, reportPresenterProvider.get());
    }

    public static NetworkModule_ProvideReportPresenterFactory create(NetworkModule module,
            Provider<ReportPresenter> reportPresenterProvider) {
        return new NetworkModule_ProvideReportPresenterFactory(module, reportPresenterProvider);
    }

    public static ReportContract.Presenter proxyProvideReportPresenter(NetworkModule instance,
            ReportPresenter reportPresenter) {
        // A null from provideReportPresenter is turned into a NullPointerException with the
        // message below.
        return Preconditions.checkNotNull(
                instance.provideReportPresenter(reportPresenter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
