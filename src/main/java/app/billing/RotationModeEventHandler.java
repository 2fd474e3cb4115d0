/*
 * Provides one shared Listener instance; its onEvent accepts any event and performs no action.
 */
package app.billing;

import events.Event;
import events.Listener;

public final class RotationModeEventHandler implements Listener {
  public final static RotationModeEventHandler INSTANCE = new RotationModeEventHandler();

  @Override
  public final void onEvent(Event event) {
  }
}
