/*
 * Sets the presenter field of a CamerasGridAdapter to an AdapterGridContract.Presenter in one of
 * two ways: injectMembers asks the stored Provider on each call, while the static injectPresenter
 * assigns a presenter the caller supplies.
 */
package by.pribevia.cctv.ui.cameras.childadaptergrid;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CamerasGridAdapter_MembersInjector implements MembersInjector<CamerasGridAdapter> {
    private final Provider<AdapterGridContract.Presenter> presenterProvider;

    public CamerasGridAdapter_MembersInjector(Provider<AdapterGridContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CamerasGridAdapter> create(Provider<AdapterGridContract.Presenter> presenterProvider) {
        return new CamerasGridAdapter_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CamerasGridAdapter instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(CamerasGridAdapter instance, AdapterGridContract.Presenter presenter) {
        // Overwrites any presenter already set on the adapter.
        instance.presenter = presenter;
    }
}
