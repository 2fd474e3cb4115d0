/*
 * Checks that each of NotificationsActivity's two buttons starts the app-notification settings
 * screen. One targets this app's package and the other "android". It also checks that the back
 * arrow finishes the screen and that repeated insets do not add up top padding.
 */
package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Insets;
import android.provider.Settings;
import android.view.WindowInsets;

import com.fenvoto.apps.rlbubble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void buttonsSendSettingsIntentsAndBackCloses() {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        activity.appNotificationSettingsButton.performClick();
        assertSettingsFor(activity, activity.getPackageName());
        activity.systemNotificationSettingsButton.performClick();
        assertSettingsFor(activity, "android");
        activity.backArrow.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Both buttons start the same settings action, so only the package extra tells them apart.
     */
    private static void assertSettingsFor(NotificationsActivity activity, String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void repeatedInsetsWithoutAdsKeepTopPadding() {
        Application app = RuntimeEnvironment.getApplication();
        // Ads are removed, so only the system inset sets the top padding.
        app.getSharedPreferences("RLBPreferences", 0).edit().putInt(app.getString(R.string.remove_ads_preference), 1).commit();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build();
        activity.scrollView.dispatchApplyWindowInsets(insets);
        activity.scrollView.dispatchApplyWindowInsets(insets);
        // A top inset of 24 dispatched twice still gives 24, so the padding is replaced rather
        // than added to.
        assertEquals(24, activity.scrollView.getPaddingTop());
    }
}
