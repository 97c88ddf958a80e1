/*
 * Injects the system events presenter into an EventsSystemFragment that has already been created.
 * injectMembers requests one presenter from the stored provider per call and passes it to
 * injectPresenter, which assigns the fragment's field.
 */
package by.pribevia.cctv.ui.events.pages.system;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventsSystemFragment_MembersInjector implements MembersInjector<EventsSystemFragment> {
  private final Provider<EventsSystemContract.Presenter> presenterProvider;

  public EventsSystemFragment_MembersInjector(
      Provider<EventsSystemContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EventsSystemFragment> create(
      Provider<EventsSystemContract.Presenter> presenterProvider) {
    return new EventsSystemFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EventsSystemFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Because this writes the field directly, the fragment's presenter must not be private. Any
   * presenter passed in replaces the current one.
   */
  public static void injectPresenter(EventsSystemFragment instance,
      EventsSystemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
