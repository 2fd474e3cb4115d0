package app.billing;

import com.fenvoto.apps.rlbubble.activities.MainActivity;

import events.Event;
import events.Listener;

/**
 * Shared stateless instance. onEvent only reads MainActivity.isResumed.
 */
public final class ActivityFlagListener implements Listener {
  public final static ActivityFlagListener INSTANCE = new ActivityFlagListener();

  @Override
  public final void onEvent(Event event) {
    boolean resumed = MainActivity.isResumed;
  }
}
