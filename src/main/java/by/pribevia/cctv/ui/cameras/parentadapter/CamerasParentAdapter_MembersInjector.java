/*
 * Sets the presenter field of an existing CamerasParentAdapter from a provider of
 * AdapterParentContract.Presenter, the same presenter contract that ChooseCamerasAdapter receives.
 */
package by.pribevia.cctv.ui.cameras.parentadapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CamerasParentAdapter_MembersInjector implements MembersInjector<CamerasParentAdapter> {
    private final Provider<AdapterParentContract.Presenter> presenterProvider;

    public CamerasParentAdapter_MembersInjector(Provider<AdapterParentContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CamerasParentAdapter> create(Provider<AdapterParentContract.Presenter> presenterProvider) {
        return new CamerasParentAdapter_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CamerasParentAdapter instance) {
        // The provider is queried on each injection; a provider that is not a singleton gives each
        // adapter its own presenter.
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(CamerasParentAdapter instance, AdapterParentContract.Presenter presenter) {
        // Replaces any presenter already stored, so injecting twice drops the first reference.
        instance.presenter = presenter;
    }
}
