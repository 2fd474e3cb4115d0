package anim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns the view to each int value of the animation.
 */
public final class RotationAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public RotationAnimatorUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setRotation((int) animation.getAnimatedValue());
    }
}
