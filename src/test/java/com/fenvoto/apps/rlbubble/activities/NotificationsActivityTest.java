package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static void assertSettingsFor(NotificationsActivity activity, String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
