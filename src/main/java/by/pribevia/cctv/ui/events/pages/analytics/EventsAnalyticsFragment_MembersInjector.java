/*
 * Puts the analytics presenter into an EventsAnalyticsFragment after the fragment has been
 * created. injectMembers pulls one presenter from the stored provider on each call and passes it
 * to the static injectPresenter, which sets the field.
 */
package by.pribevia.cctv.ui.events.pages.analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsAnalyticsFragment_MembersInjector implements MembersInjector<EventsAnalyticsFragment> {
  private final Provider<EventsAnalyticsContract.Presenter> presenterProvider;

  public EventsAnalyticsFragment_MembersInjector(
      Provider<EventsAnalyticsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EventsAnalyticsFragment> create(
      Provider<EventsAnalyticsContract.Presenter> presenterProvider) {
    return new EventsAnalyticsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EventsAnalyticsFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This is a direct assignment, so it also accepts a presenter built elsewhere, and the
   * fragment's presenter field must be visible in this package.
   */
  public static void injectPresenter(EventsAnalyticsFragment instance,
      EventsAnalyticsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
