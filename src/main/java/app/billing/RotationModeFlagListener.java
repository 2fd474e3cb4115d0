package app.billing;

import com.fenvoto.apps.rlbubble.activities.RotationModeActivity;

import events.Event;
import events.Listener;

/**
 * Shared stateless instance. onEvent only reads RotationModeActivity.DEFAULT_VALUE and ignores the
 * event.
 */
public final class RotationModeFlagListener implements Listener {
  public final static RotationModeFlagListener INSTANCE = new RotationModeFlagListener();

  @Override
  public final void onEvent(Event event) {
    int value = RotationModeActivity.DEFAULT_VALUE;
  }
}
