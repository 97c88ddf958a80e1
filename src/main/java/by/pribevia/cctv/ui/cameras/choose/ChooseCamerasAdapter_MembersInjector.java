/*
 * Sets the presenter field on an existing ChooseCamerasAdapter with a presenter typed by
 * AdapterParentContract from the parentadapter package. This adapter therefore receives the same
 * presenter contract as CamerasParentAdapter rather than one from the choose package.
 */
package by.pribevia.cctv.ui.cameras.choose;

import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseCamerasAdapter_MembersInjector implements MembersInjector<ChooseCamerasAdapter> {
    private final Provider<AdapterParentContract.Presenter> presenterProvider;

    public ChooseCamerasAdapter_MembersInjector(
            Provider<AdapterParentContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ChooseCamerasAdapter> create(
            Provider<AdapterParentContract.Presenter> presenterProvider) {
        return new ChooseCamerasAdapter_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(ChooseCamerasAdapter instance) {
        // One provider call per adapter; whether adapters reuse a presenter depends on how the
        // provider is scoped.
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(ChooseCamerasAdapter instance, AdapterParentContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
