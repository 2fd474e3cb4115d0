/*
 * Settings screen that shows behavior preferences from the "RLBPreferences" shared preferences and
 * writes changes back through SettingsHelper. Three switches are stored as ints, 1 for on and 0
 * for off. Two seek bars snap to fixed steps when released and save the snapped value: the
 * duration bar has five steps mapped to 2, 4, 6, 8 or 10 seconds, and the vibration bar snaps to
 * multiples of 10 that are saved as milliseconds. The toolbar pads itself for the system window
 * insets. An ad banner is loaded only while the remove-ads preference is 0; otherwise the ad
 * container is hidden and the scroll view gets inset padding instead.
 */
package com.fenvoto.apps.rlbubble.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import settings.SettingsHelper;

import com.fenvoto.apps.rlbubble.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.billing.AdInsetsListener;
import app.billing.BehaviorEventHandler;
import app.billing.PaddingInsetsListener;

public class BehaviorActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int NONE = 0;

    public ImageView backArrow;
    public Toolbar toolbar;
    public LinearLayout scrollView;
    public LinearLayout btnBackToPortraitOnLock;
    public Switch swBackToPortraitOnLock;
    public LinearLayout btnBackToPortraitAuto;
    public Switch swBackToPortraitAuto;
    public LinearLayout btnHideBehindKeyboard;
    public Switch swHideBehindKeyboard;
    public TextView durationLabel;
    public SeekBar durationSeekBar;
    public SeekBar vibrationSeekBar;
    public TextView vibrationLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes against it.
        setTheme(SettingsHelper.getThemeResId(this));
        setContentView(R.layout.activity_behavior);

        toolbar = findViewById(R.id.toolbar);
        // These flags let the layout extend under the system bars, and the insets listener below
        // pushes the toolbar's content back into view.
        toolbar.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // The toolbar is padded by the left, top and right insets, and the bottom is kept
                // at 0 so no gap opens beneath it; the insets are returned unconsumed.
                toolbar.setPadding(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), 0);

                return insets;
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        backArrow = findViewById(R.id.iv_arrow_back);
        backArrow.setOnClickListener(this);

        // A tap on the row is forwarded to its switch in onClick through performClick, so the row
        // and the switch share a single toggle path.
        btnBackToPortraitOnLock = findViewById(R.id.btn_back_to_portrait_on_lock);
        btnBackToPortraitOnLock.setOnClickListener(this);
        swBackToPortraitOnLock = findViewById(R.id.sw_back_to_portrait_on_lock);
        String sPortraitOnLock = getResources().getString(R.string.portrait_on_lock_preference);
        // Only a stored 1 counts as on; a missing key reads as 0, so the switch starts off.
        swBackToPortraitOnLock.setChecked((getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE)
                .getInt(sPortraitOnLock, 0) == 1));
        // The listener is attached after setChecked so that restoring the saved state does not
        // trigger a write back to preferences.
        swBackToPortraitOnLock.setOnCheckedChangeListener(this);

        btnBackToPortraitAuto = findViewById(R.id.btn_back_to_portrait_auto);
        btnBackToPortraitAuto.setOnClickListener(this);
        swBackToPortraitAuto = findViewById(R.id.sw_back_to_portrait_auto);
        String sPortraitAuto = getResources().getString(R.string.automatic_portrait_preference);
        swBackToPortraitAuto.setChecked((getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE)
                .getInt(sPortraitAuto, 0) == 1));
        swBackToPortraitAuto.setOnCheckedChangeListener(this);

        btnHideBehindKeyboard = findViewById(R.id.btn_hide_behind_keyboard);
        btnHideBehindKeyboard.setOnClickListener(this);
        swHideBehindKeyboard = findViewById(R.id.sw_hide_behind_keyboard);
        String hideBehindKeyboard = getResources().getString(R.string.hide_behind_keyboard_preference);
        swHideBehindKeyboard.setChecked((getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE)
                .getInt(hideBehindKeyboard, 0) == 1));
        swHideBehindKeyboard.setOnCheckedChangeListener(this);

        durationLabel = findViewById(R.id.tv_duration);
        durationSeekBar = findViewById(R.id.sb_duration);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // The label follows the thumb while the user drags, but nothing is saved until the
                // touch ends.
                updateDurationLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Snap to the nearest step and store the matching duration in seconds
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The buckets are 0–9 to step 0 (2 s), 10–29 to 20 (4 s), 30–49 to 40 (6 s), 50–69
                // to 60 (8 s), and 70 or more to 80 (10 s). For example, a release at 35 snaps to
                // 40 and saves 6. These thresholds match updateDurationLabel, so the snapped
                // position shows the same number of seconds that was saved.
                if (seekBar.getProgress() < 10) {
                    seekBar.setProgress(0, true);
                    SettingsHelper.saveDuration(BehaviorActivity.this, 2);
                } else if (seekBar.getProgress() < 30) {
                    seekBar.setProgress(20, true);
                    SettingsHelper.saveDuration(BehaviorActivity.this, 4);
                } else if (seekBar.getProgress() < 50) {
                    seekBar.setProgress(40, true);
                    SettingsHelper.saveDuration(BehaviorActivity.this, 6);
                } else if (seekBar.getProgress() < 70) {
                    seekBar.setProgress(60, true);
                    SettingsHelper.saveDuration(BehaviorActivity.this, 8);
                } else {
                    seekBar.setProgress(80, true);
                    SettingsHelper.saveDuration(BehaviorActivity.this, 10);
                }
            }
        });
        String sDuration = getResources().getString(R.string.duration_preference);
        // An unset preference defaults to 10 seconds. The default branch maps any value other than
        // 2, 4, 6 or 8, including 10, to progress 80.
        int duration = getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(sDuration, 10);
        int progress;
        switch (duration) {
            case 2: progress = 0; break;
            case 4: progress = 20; break;
            case 6: progress = 40; break;
            case 8: progress = 60; break;
            default: progress = 80; break;
        }
        durationSeekBar.setProgress(progress);
        // The label is set directly because setProgress fires no change callback when the bar
        // already holds this value.
        updateDurationLabel(progress);

        vibrationLabel = findViewById(R.id.tv_vibration);
        vibrationSeekBar = findViewById(R.id.sb_vibration);
        vibrationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Progress is rounded to the nearest 10, with halves rounding up: 0–4 shows 0 ms,
                // 5–14 shows 10 ms, and 95 or more shows 100 ms. For example, 47 shows 50 ms.
                if (seekBar.getProgress() < 5)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 0));
                else if (seekBar.getProgress() < 15)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 10));
                else if (seekBar.getProgress() < 25)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 20));
                else if (seekBar.getProgress() < 35)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 30));
                else if (seekBar.getProgress() < 45)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 40));
                else if (seekBar.getProgress() < 55)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 50));
                else if (seekBar.getProgress() < 65)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 60));
                else if (seekBar.getProgress() < 75)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 70));
                else if (seekBar.getProgress() < 85)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 80));
                else if (seekBar.getProgress() < 95)
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 90));
                else
                    vibrationLabel.setText(String.format(getString(R.string.milliseconds), 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int vibrationProgress;
                // The same thresholds as the label are used here, so the snapped value matches
                // what the user saw on release.
                if (seekBar.getProgress() < 5)
                    vibrationProgress = 0;
                else if (seekBar.getProgress() < 15)
                    vibrationProgress = 10;
                else if (seekBar.getProgress() < 25)
                    vibrationProgress = 20;
                else if (seekBar.getProgress() < 35)
                    vibrationProgress = 30;
                else if (seekBar.getProgress() < 45)
                    vibrationProgress = 40;
                else if (seekBar.getProgress() < 55)
                    vibrationProgress = 50;
                else if (seekBar.getProgress() < 65)
                    vibrationProgress = 60;
                else if (seekBar.getProgress() < 75)
                    vibrationProgress = 70;
                else if (seekBar.getProgress() < 85)
                    vibrationProgress = 80;
                else if (seekBar.getProgress() < 95)
                    vibrationProgress = 90;
                else
                    vibrationProgress = 100;
                seekBar.setProgress(vibrationProgress, true);

                String sVibrationDuration = getResources().getString(R.string.vibration_duration_preference);
                // The progress is read after the snap, so the stored value is a multiple of 10 and
                // is used directly as milliseconds.
                SettingsHelper.putInt(BehaviorActivity.this, sVibrationDuration, seekBar.getProgress());
            }
        });
        String s_duration = getResources().getString(R.string.vibration_duration_preference);
        int vibration_duration = getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE)
                .getInt(s_duration, 0);
        // The saved value is already a snapped step, so it is applied as the progress without
        // conversion.
        vibrationSeekBar.setProgress(vibration_duration);
        // The label shows the stored milliseconds directly, which also covers the case where
        // setProgress made no change and no callback fired.
        vibrationLabel.setText(String.format(getString(R.string.milliseconds),
                (getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE)
                        .getInt(getResources().getString(R.string.vibration_duration_preference), 0))));

        String sRemoveAds = getString(R.string.remove_ads_preference);
        // A missing key reads as 0, which means ads are shown.
        int iRemoveAds = getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(sRemoveAds, 0);

        if (iRemoveAds == 0) {
            AdView adView = findViewById(R.id.adView);
            ProgressBar progressBar = findViewById(R.id.progress_bar);

            // BehaviorEventHandler.instance is passed as the listener for the end of Mobile Ads
            // initialization, and the banner request follows right away.
            MobileAds.initialize(this, BehaviorEventHandler.instance);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Inset handling for the banner is passed to AdInsetsListener together with the ad
            // view and its progress bar.
            adView.setOnApplyWindowInsetsListener(new AdInsetsListener(this, adView, progressBar));
        } else {
            FrameLayout frameLayout = findViewById(R.id.adViewLayout);
            // The whole ad container is removed from the layout, so the scroll view takes over
            // inset padding through PaddingInsetsListener.
            frameLayout.setVisibility(View.GONE);

            scrollView.setOnApplyWindowInsetsListener(new PaddingInsetsListener(this));
        }
    }

    /**
     * Maps progress to seconds with the same thresholds used when the duration bar is released,
     * then formats the value with R.string.seconds. For example, progress 55 falls in the 50–69
     * bucket and shows 8.
     */
    public final void updateDurationLabel(int progress) {
        final String resourceText = getResources().getString(R.string.seconds,
                progress < 10 ? 2 : progress < 30 ? 4 : progress < 50 ? 6 : progress < 70 ? 8 : 10);
        durationLabel.setText(resourceText);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The changed switch is identified by reference to pick its preference key. Callbacks from
        // any other button return without writing, and the checked state is stored as 1 or 0.
        String sp;
        if (buttonView == swBackToPortraitOnLock)
            sp = getResources().getString(R.string.portrait_on_lock_preference);
        else if (buttonView == swBackToPortraitAuto)
            sp = getResources().getString(R.string.automatic_portrait_preference);
        else if (buttonView == swHideBehindKeyboard)
            sp = getResources().getString(R.string.hide_behind_keyboard_preference);
        else
            return;

        SettingsHelper.putInt(this, sp, isChecked ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen. Each row tap toggles its switch through performClick,
        // which in turn reaches onCheckedChanged and saves the new state.
        if (v == backArrow)
            finish();
        else if (v == btnBackToPortraitOnLock)
            swBackToPortraitOnLock.performClick();
        else if (v == btnBackToPortraitAuto)
            swBackToPortraitAuto.performClick();
        else if (v == btnHideBehindKeyboard)
            swHideBehindKeyboard.performClick();
    }
}
