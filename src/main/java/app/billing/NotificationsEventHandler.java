/*
 * Provides one shared Listener instance; its onEvent receives each event and leaves everything
 * unchanged.
 */
package app.billing;

import events.Event;
import events.Listener;

public final class NotificationsEventHandler implements Listener {
  public final static NotificationsEventHandler INSTANCE = new NotificationsEventHandler();

  @Override
  public final void onEvent(Event event) {
  }
}
