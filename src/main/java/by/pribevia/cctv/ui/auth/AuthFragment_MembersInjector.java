/*
 * Sets the presenter field of an AuthFragment in one of two ways: injectMembers asks the stored
 * Provider for a presenter on every call, while the static injectPresenter assigns a presenter the
 * caller already holds.
 */
package by.pribevia.cctv.ui.auth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthFragment_MembersInjector implements MembersInjector<AuthFragment> {
    private final Provider<AuthContract.Presenter> presenterProvider;

    public AuthFragment_MembersInjector(Provider<AuthContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<AuthFragment> create(
            Provider<AuthContract.Presenter> presenterProvider) {
        return new AuthFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(AuthFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Writes the package-visible field directly, so each call replaces whatever presenter was set
     * before.
     */
    public static void injectPresenter(AuthFragment instance, AuthContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
