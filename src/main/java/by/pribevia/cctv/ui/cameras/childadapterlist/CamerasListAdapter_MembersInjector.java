/*
 * Fills the presenter field of an already created CamerasListAdapter from a provider of
 * AdapterListContract.Presenter. The field is typed as the contract interface, so whichever
 * implementation the provider returns is stored.
 */
package by.pribevia.cctv.ui.cameras.childadapterlist;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CamerasListAdapter_MembersInjector implements MembersInjector<CamerasListAdapter> {
    private final Provider<AdapterListContract.Presenter> presenterProvider;

    public CamerasListAdapter_MembersInjector(
            Provider<AdapterListContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CamerasListAdapter> create(
            Provider<AdapterListContract.Presenter> presenterProvider) {
        return new CamerasListAdapter_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CamerasListAdapter instance) {
        // The provider is called once per injection, so two adapters share a presenter only if the
        // provider returns the same object.
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(CamerasListAdapter instance, AdapterListContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
