/*
 * Shows a welcome screen whose done button closes it. The content is padded by the system insets,
 * and the done button is lifted by the bottom inset. A CountDownTimer makes the rotation icon on
 * the floating button swing back into place every two seconds for twenty seconds. onDestroy
 * cancels the timer so that no animation starts after the activity is gone.
 */
package com.fenvoto.apps.rlbubble.activities;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import settings.SettingsHelper;

import com.fenvoto.apps.rlbubble.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    public FloatingActionButton fab;
    public LinearLayout scrollView;
    public Button doneButton;
    public CountDownTimer timer;

    @Override
    public void onClick(View v) {
        if (v == doneButton) finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SettingsHelper.getThemeResId(this));
        setContentView(R.layout.activity_welcome);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        scrollView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                // Left and right padding keep their layout values; only the top and bottom padding
                // take the system insets.
                scrollView.setPadding(scrollView.getPaddingLeft(), windowInsets.getSystemWindowInsetTop(),
                        scrollView.getPaddingRight(), windowInsets.getSystemWindowInsetBottom());

                // The cast requires doneButton's parent to be a ConstraintLayout; any other parent
                // throws ClassCastException.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) doneButton.getLayoutParams();
                lp.bottomMargin = windowInsets.getSystemWindowInsetBottom();
                doneButton.setLayoutParams(lp);

                return windowInsets;
            }
        });

        fab = findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.default_bubble_background)));
        fab.setImageResource(R.drawable.ic_screen_rotation_left);
        fab.setImageTintList(ColorStateList.valueOf(getColor(R.color.default_bubble_icon)));
        fab.setScaleType(ImageView.ScaleType.CENTER);

        // onTick fires roughly every 2000 ms until 20000 ms have passed, about ten times. onFinish
        // does nothing, so the icon stays at its final rotation of 0.
        timer = new CountDownTimer(20000, 2000) {
            @Override
            public void onTick(long l) {
                // Each tick rotates the icon from 90 to 0 degrees over 1000 ms. The overshoot
                // interpolator carries it briefly past 0 before it settles, and the remaining
                // second of each tick is a pause.
                ValueAnimator animator = ValueAnimator.ofInt(90, 0);
                animator.setDuration(1000);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        fab.setRotation((int) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }

            @Override
            public void onFinish() { }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Without this the timer keeps ticking and animating the floating button after the
        // activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
