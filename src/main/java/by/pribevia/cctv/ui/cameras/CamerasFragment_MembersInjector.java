/*
 * Sets the presenter field of a CamerasFragment from a Provider of CamerasContract.Presenter.
 * injectMembers fetches a value from the provider on each call, so injecting twice may assign a
 * different presenter depending on the provider, while injectPresenter assigns a value the caller
 * already has.
 */
package by.pribevia.cctv.ui.cameras;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CamerasFragment_MembersInjector implements MembersInjector<CamerasFragment> {
    private final Provider<CamerasContract.Presenter> presenterProvider;

    public CamerasFragment_MembersInjector(Provider<CamerasContract.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CamerasFragment> create(
            Provider<CamerasContract.Presenter> presenterProvider) {
        return new CamerasFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CamerasFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(CamerasFragment instance,
            CamerasContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
