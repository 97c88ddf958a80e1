/*
 * Creates ChooseGroupPresenter objects with their apiManager field filled. get() defers to
 * provideInstance, which constructs the presenter and sets the field through
 * ChooseGroupPresenter_MembersInjector. newChooseGroupPresenter skips that step.
 */
package by.pribevia.cctv.ui.cameras.choose;

import by.pribevia.cctv.network.NetworkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseGroupPresenter_Factory implements Factory<ChooseGroupPresenter> {
    private final Provider<NetworkManager> apiManagerProvider;

    public ChooseGroupPresenter_Factory(
            Provider<NetworkManager> apiManagerProvider) {
        this.apiManagerProvider = apiManagerProvider;
    }

    @Override
    public ChooseGroupPresenter get() {
        return provideInstance(apiManagerProvider);
    }

    public static ChooseGroupPresenter provideInstance(
            Provider<NetworkManager> apiManagerProvider) {
        ChooseGroupPresenter instance = new ChooseGroupPresenter();
        // Only the network manager is injected; unlike the adapter presenters, this one gets no
        // local manager.
        ChooseGroupPresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
        return instance;
    }

    public static ChooseGroupPresenter_Factory create(
            Provider<NetworkManager> apiManagerProvider) {
        return new ChooseGroupPresenter_Factory(apiManagerProvider);
    }

    /**
     * Returns a presenter whose apiManager is not set by this method.
     */
    public static ChooseGroupPresenter newChooseGroupPresenter() {
        return new ChooseGroupPresenter();
    }
}
