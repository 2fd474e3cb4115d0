/*
 * Shared touch listener that returns false for every touch, leaving each event to the view's
 * normal handling.
 */
package app.billing;

import android.view.MotionEvent;
import android.view.View;

public final class PassThroughTouchListener implements View.OnTouchListener {
  public final static PassThroughTouchListener INSTANCE = new PassThroughTouchListener();

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    return false;
  }
}
