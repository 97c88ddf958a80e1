/*
 * Hands an IntercomCallingActivity its presenter. It obtains the presenter from a Provider and
 * assigns it to the activity's presenter field, following Dagger's MembersInjector contract. The
 * activity relies on this step instead of building a presenter itself.
 */
package by.pribevia.cctv.ui.intercom.call;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntercomCallingActivity_MembersInjector implements MembersInjector<IntercomCallingActivity> {
  /**
   * Storing the Provider delays resolving the presenter until the activity is injected.
   */
  private final Provider<IntercomCallingContract.Presenter> presenterProvider;

  public IntercomCallingActivity_MembersInjector(
      Provider<IntercomCallingContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntercomCallingActivity> create(
      Provider<IntercomCallingContract.Presenter> presenterProvider) {
    return new IntercomCallingActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntercomCallingActivity instance) {
    // get() runs per injection, so a recreated activity gets whatever the provider's scoping
    // returns, which may be a new presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This is a direct assignment, so the activity's presenter field must not be private.
   */
  public static void injectPresenter(IntercomCallingActivity instance,
      IntercomCallingContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
