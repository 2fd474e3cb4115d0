/*
 * Tests that ACTION_BOOT_COMPLETED and ACTION_MY_PACKAGE_REPLACED broadcasts start BubbleService
 * only when enable_preference is 1 and overlays may be drawn.
 */
package com.fenvoto.apps.rlbubble.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the preference and the overlay permission, sends the broadcast and idles the main
     * looper so the receiver runs. It then pops the next started-service intent, which is null
     * when none was started. Popping consumes the intent, so each later call sees only the service
     * its own broadcast started.
     */
    private Intent startedOn(String action, int enable, boolean overlays) {
        SettingsHelper.putInt(app, app.getString(R.string.enable_preference), enable);
        ShadowSettings.setCanDrawOverlays(overlays);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootAndUpdateStartServiceOnlyWhenEnabledWithOverlays() {
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            assertNull(startedOn(action, 0, true));
            assertNull(startedOn(action, 1, false));
            assertEquals(BubbleService.class.getName(), startedOn(action, 1, true).getComponent().getClassName());
        }
    }
}
