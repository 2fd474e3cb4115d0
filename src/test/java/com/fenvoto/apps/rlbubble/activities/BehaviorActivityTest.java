/*
 * Checks BehaviorActivity in three ways. Three toggle rows write 1 or 0 to their preferences and
 * come back checked on relaunch. The two seek bars snap when released and store their values.
 * Repeated insets do not pile up top padding.
 */
package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.widget.SeekBar;
import android.widget.Switch;

import com.fenvoto.apps.rlbubble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BehaviorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private BehaviorActivity launch() {
        return Robolectric.buildActivity(BehaviorActivity.class).setup().get();
    }

    /**
     * Reads an int preference, giving -1 when it is absent, so an unwritten key differs from a
     * stored 0.
     */
    private int pref(int key) {
        return app.getSharedPreferences("RLBPreferences", 0).getInt(app.getString(key), -1);
    }

    @Test
    public void switchesAndRowsStoreAndRestore() {
        // Each row holds the row's button id, its switch id, and the preference key both of them
        // write.
        int[][] rows = {
                {R.id.btn_back_to_portrait_on_lock, R.id.sw_back_to_portrait_on_lock, R.string.portrait_on_lock_preference},
                {R.id.btn_back_to_portrait_auto, R.id.sw_back_to_portrait_auto, R.string.automatic_portrait_preference},
                {R.id.btn_hide_behind_keyboard, R.id.sw_hide_behind_keyboard, R.string.hide_behind_keyboard_preference}};
        BehaviorActivity activity = launch();
        for (int[] row : rows) {
            activity.findViewById(row[0]).performClick();
            assertEquals(1, pref(row[2]));
            activity.findViewById(row[1]).performClick();
            assertEquals(0, pref(row[2]));
            // Clicking the row again leaves every preference at 1, so the relaunch below must show
            // every switch checked.
            activity.findViewById(row[0]).performClick();
        }
        // A new activity must take the values from storage, not from the old activity's views.
        BehaviorActivity restored = launch();
        for (int[] row : rows) {
            assertTrue(((Switch) restored.findViewById(row[1])).isChecked());
        }
    }

    @Test
    public void durationAndVibrationSnap() {
        BehaviorActivity activity = launch();
        // Released at 29, the duration bar snaps to 20, stores 4 seconds and shows 4 in the
        // seconds label.
        release(activity.durationSeekBar, 29);
        assertEquals(20, activity.durationSeekBar.getProgress());
        assertEquals(4, pref(R.string.duration_preference));
        assertEquals(app.getString(R.string.seconds, 4), activity.durationLabel.getText().toString());
        // Released at 47, the vibration bar stores 50 milliseconds.
        release(activity.vibrationSeekBar, 47);
        assertEquals(50, pref(R.string.vibration_duration_preference));
        assertEquals(String.format(app.getString(R.string.milliseconds), 50), activity.vibrationLabel.getText().toString());
    }

    /**
     * Values are stored on release, so the helper sets the progress and then calls the listener's
     * stop-tracking callback, as a lifted finger would.
     */
    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void repeatedInsetsWithoutAdsKeepTopPadding() {
        // Ads are removed, so no ad space enters the padding.
        app.getSharedPreferences("RLBPreferences", 0).edit().putInt(app.getString(R.string.remove_ads_preference), 1).commit();
        BehaviorActivity activity = Robolectric.buildActivity(BehaviorActivity.class).setup().get();
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build();
        activity.scrollView.dispatchApplyWindowInsets(insets);
        activity.scrollView.dispatchApplyWindowInsets(insets);
        // A top inset of 24 applied twice still gives 24, so the padding is set from the insets
        // rather than added to what is there.
        assertEquals(24, activity.scrollView.getPaddingTop());
    }
}
