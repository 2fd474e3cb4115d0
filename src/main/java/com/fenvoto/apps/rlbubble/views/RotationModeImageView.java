/*
 * Shows a clickable, accent-tinted image button that steps through five rotation modes, each with
 * its own icon. Each click plays a 180-to-360 integer animation, advances the mode in a fixed
 * cycle, sets the new icon and notifies the registered listener. setCurrentMode instead maps an
 * int to a mode and redraws through updateIcon without notifying anyone. The rotationMode field is
 * the one piece of shared state, read by both updateIcon and the click switch.
 */
package com.fenvoto.apps.rlbubble.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvoto.apps.rlbubble.R;

public class RotationModeImageView extends AppCompatImageView implements View.OnClickListener {

    /**
     * Through setCurrentMode, value 0 maps to NO_ROTATION.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Called after a click changes the mode, with the view itself, so the receiver can read
     * getCurrentRotationMode; setCurrentMode does not call it.
     */
    public interface OnRotationModeChangedListener {
        void onRotationModeChanged(RotationModeImageView rotationModeImageView);
    }

    /**
     * Each value must match the int case in setCurrentMode that maps it back to the constant.
     */
    public enum RotationMode {
        NO_ROTATION(0), LOCKED_ROTATION(1), AUTOMATIC_ROTATION(2), LANDSCAPE(3), UNSPECIFIED(4);

        public final int value;

        RotationMode(int mode) {
            this.value = mode;
        }
    }

    /**
     * Called at the end of onClick and set through setOnRotationModeChangedListener.
     */
    public RotationModeImageView.OnRotationModeChangedListener rotationModeListener;

    public RotationMode rotationMode;

    public RotationModeImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Starts in LOCKED_ROTATION, not the mode whose value equals DEFAULT_MODE.
        rotationMode = RotationMode.LOCKED_ROTATION;

        // The view handles its own clicks, so taps drive the mode cycle in onClick.
        setClickable(true);
        setOnClickListener(this);
        setAlpha(1f);
        // The same accent color, resolved against the context theme, tints both the icon and the
        // background.
        setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, context.getTheme())));
        setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, context.getTheme())));

        // Sets the icon for the starting LOCKED_ROTATION mode before the first draw.
        this.updateIcon();
    }

    public RotationMode getCurrentRotationMode() {
        return rotationMode;
    }

    /**
     * Ints 0 to 4 pick the mode with the matching value; any other int leaves the mode as it was,
     * yet the icon is still refreshed. For example, setCurrentMode(3) gives LANDSCAPE and the
     * landscape icon.
     */
    public void setCurrentMode(int mode) {

        switch (mode) {
            case 0:
                rotationMode = RotationMode.NO_ROTATION;
                break;
            case 1:
                rotationMode = RotationMode.LOCKED_ROTATION;
                break;
            case 2:
                rotationMode = RotationMode.AUTOMATIC_ROTATION;
                break;
            case 3:
                rotationMode = RotationMode.LANDSCAPE;
                break;
            case 4:
                rotationMode = RotationMode.UNSPECIFIED;
                break;
            default:
                break;
        }

        this.updateIcon();
    }

    @Override
    public void onClick(View v) {

        // Start animation
        ValueAnimator rotAnimator = ValueAnimator.ofInt(180, 360);
        rotAnimator.setInterpolator(new DecelerateInterpolator());
        // Each animated value from 180 up to 360 goes to the update listener built around this
        // view, and the decelerate interpolator makes the steps shrink toward the end.
        rotAnimator.addUpdateListener(new anim.RotationAnimatorUpdateListener(this));
        rotAnimator.start();

        // Advance to the next mode and update icon
        switch (rotationMode) {
            // The cycle runs LOCKED_ROTATION, AUTOMATIC_ROTATION, LANDSCAPE, NO_ROTATION,
            // UNSPECIFIED and back to LOCKED_ROTATION. Each branch sets the icon that updateIcon
            // gives the new mode, so the two must be changed together.
            case NO_ROTATION:
                setImageResource(R.drawable.ic_pause_24);
                rotationMode = RotationMode.UNSPECIFIED;
                break;
            case LOCKED_ROTATION:
                setImageResource(R.drawable.ic_automatic_rotation);
                rotationMode = RotationMode.AUTOMATIC_ROTATION;
                break;
            case LANDSCAPE:
                setImageResource(R.drawable.ic_portrait_24dp);
                rotationMode = RotationMode.NO_ROTATION;
                break;
            case AUTOMATIC_ROTATION:
                setImageResource(R.drawable.ic_landscape_24dp);
                rotationMode = RotationMode.LANDSCAPE;
                break;
            case UNSPECIFIED:
                setImageResource(R.drawable.ic_locked_rotation);
                rotationMode = RotationMode.LOCKED_ROTATION;
                break;
            // None of the five constants reaches this branch; it would keep the mode and skip the
            // listener.
            default:
                return;
        }

        rotationModeListener.onRotationModeChanged(this);
    }

    public void setOnRotationModeChangedListener(RotationModeImageView.OnRotationModeChangedListener listener) {
        this.rotationModeListener = listener;
    }

    /**
     * Maps each mode to one drawable; a mode with no branch keeps the current image. It is final
     * because the constructor calls it.
     */
    public final void updateIcon() {
        // Set appropriate icon
        if (rotationMode == RotationMode.NO_ROTATION) {
            setImageResource(R.drawable.ic_portrait_24dp);
        } else if (rotationMode == RotationMode.LOCKED_ROTATION) {
            setImageResource(R.drawable.ic_locked_rotation);
        } else if (rotationMode == RotationMode.AUTOMATIC_ROTATION) {
            setImageResource(R.drawable.ic_automatic_rotation);
        } else if (rotationMode == RotationMode.LANDSCAPE) {
            setImageResource(R.drawable.ic_landscape_24dp);
        } else if (rotationMode == RotationMode.UNSPECIFIED) {
            setImageResource(R.drawable.ic_pause_24);
        }
    }
}
