package app.billing;

import com.fenvoto.apps.rlbubble.activities.NotificationsActivity;

import events.Event;
import events.Listener;

/**
 * Shared stateless instance. onEvent only reads NotificationsActivity.NONE and ignores the event.
 */
public final class NotificationsFlagListener implements Listener {
  public final static NotificationsFlagListener INSTANCE = new NotificationsFlagListener();

  @Override
  public final void onEvent(Event event) {
    int value = NotificationsActivity.NONE;
  }
}
