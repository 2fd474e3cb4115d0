/*
 * Shared Listener singleton that ignores every event it receives.
 */
package app.billing;

import events.Event;
import events.Listener;

public final class EmptyCallback implements Listener {
  public final static EmptyCallback INSTANCE = new EmptyCallback();

  @Override
  public final void onEvent(Event event) {
  }
}
