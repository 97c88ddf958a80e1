/*
 * Supplies an EventsCustomFragment with its presenter once the fragment exists. Each injectMembers
 * call takes one presenter from the provider given at construction and stores it through the
 * static injectPresenter.
 */
package by.pribevia.cctv.ui.events.pages.custom;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsCustomFragment_MembersInjector implements MembersInjector<EventsCustomFragment> {
  private final Provider<EventsCustomContract.Presenter> presenterProvider;

  public EventsCustomFragment_MembersInjector(
      Provider<EventsCustomContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EventsCustomFragment> create(
      Provider<EventsCustomContract.Presenter> presenterProvider) {
    return new EventsCustomFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EventsCustomFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This is a direct field write, so the fragment's presenter field must not be private. It can
   * also be called on its own with any presenter instance.
   */
  public static void injectPresenter(EventsCustomFragment instance,
      EventsCustomContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
