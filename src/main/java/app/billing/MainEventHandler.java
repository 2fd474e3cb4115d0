/*
 * Provides one shared Listener instance whose onEvent returns without acting on any event.
 */
package app.billing;

import events.Event;
import events.Listener;

public final class MainEventHandler implements Listener {
  public final static MainEventHandler INSTANCE = new MainEventHandler();

  @Override
  public final void onEvent(Event event) {
  }
}
