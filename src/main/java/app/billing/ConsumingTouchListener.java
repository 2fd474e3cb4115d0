/*
 * Reports every touch as handled by returning true, so events never reach the view's own touch
 * handling.
 */
package app.billing;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumingTouchListener implements View.OnTouchListener {
  public final static ConsumingTouchListener INSTANCE = new ConsumingTouchListener();

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    return true;
  }
}
