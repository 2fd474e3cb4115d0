/*
 * Robolectric tests of BubbleService, which adds a bubble view to a window, watches device
 * orientation and applies screen orientation through rotationParams. The tests drive it from
 * MainActivity's controls, from SettingsHelper preference writes and from angles fed straight to
 * its orientationListener. They then check the bubble's visibility, layout params and tints, and
 * the orientation rotationParams holds. BubbleService.instance, MainActivity.isResumed and the
 * RotationListProvider singleton are static, so tearDown resets them after each test.
 */
package com.fenvoto.apps.rlbubble.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import provider.RotationListProvider;
import settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class BubbleServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The overlay permission is granted before any test builds the service or its bubble
        // window.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        BubbleService.instance = null;
        MainActivity.isResumed = false;
        // Some tests never create a provider, hence the null check before closing.
        if (RotationListProvider.instance != null) RotationListProvider.instance.close();
        RotationListProvider.instance = null;
        RotationListProvider.RotationListSource.database = null;
    }

    private void put(int key, int value) {
        // Writes an int preference named by a string resource; the tests expect a running service
        // to pick up such writes.
        SettingsHelper.putInt(app, app.getString(key), value);
    }

    private BubbleService start() {
        // Flags 0 and start id 1 for a single, plain start.
        return Robolectric.buildService(BubbleService.class).create().startCommand(0, 1).get();
    }

    private static void idle(long seconds) {
        // Advances the paused main looper's clock and runs every task due by then, so delayed
        // hides can be checked second by second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void enablingStartsForegroundServiceWithBubbleWindowUntilDestroyed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.enableSwitch.setChecked(true);
        // Turning the switch on starts BubbleService; the service below is built from that same
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BubbleService.class.getName(), started.getComponent().getClassName());

        ServiceController<BubbleService> controller = Robolectric.buildService(BubbleService.class, started).create().startCommand(0, 1);
        BubbleService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        ShadowWindowManagerImpl windows = Shadow.extract(service.windowManager);
        assertTrue(windows.getViews().contains(service.bubble));
        assertTrue(service.bubble.isAttachedToWindow());
        // Right after start the bubble is attached to its window but hidden.
        assertEquals(View.GONE, service.bubble.getVisibility());

        // Destroying must clear the static instance and remove the bubble from the window manager.
        controller.destroy();
        assertNull(BubbleService.instance);
        assertFalse(windows.getViews().contains(service.bubble));
    }

    @Test
    public void colourSizeSideAndKeyboardChangesReachRunningBubble() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BubbleService service = start();
        // Progress 50 of the offset bar places the bubble halfway down the free height: y =
        // round(0.5 * (heightPixels - size)).
        activity.offsetSeekBar.setProgress(50);
        activity.sideButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the third side option puts the bubble flush with the right edge: x = widthPixels
        // - size.
        dialog.getListView().performItemClick(null, 2, 2);
        put(R.string.background_color_preference, 0xFF112233);
        put(R.string.icon_color_preference, 0xFF445566);
        put(R.string.hide_behind_keyboard_preference, 1);
        SettingsHelper.setSize(activity, 2);

        // Size step 2 is 72 dp, so at density 2 the bubble is 144 px.
        int size = Math.round(72 * app.getResources().getDisplayMetrics().density);
        assertEquals(size, service.bubble.getCustomSize());
        assertEquals(0xFF112233, service.bubble.getBackgroundTintList().getDefaultColor());
        assertEquals(0xFF445566, service.bubble.getImageTintList().getDefaultColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.bubble.getLayoutParams();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - size, params.x);
        assertEquals(Math.round(0.5f * (app.getResources().getDisplayMetrics().heightPixels - size)), params.y);
        // hide_behind_keyboard at 1 sets FLAG_ALT_FOCUSABLE_IM on the bubble's window.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0);
    }

    @Test
    public void turnOffersBubbleThatHidesAfterDurationAndTapAppliesAndVibrates() {
        // The offered bubble stays for 4 seconds, and a tap vibrates for 30 ms.
        put(R.string.duration_preference, 4);
        put(R.string.vibration_duration_preference, 30);
        BubbleService service = start();

        // An angle of 270 is a turn that offers the bubble.
        service.orientationListener.onOrientationChanged(270);
        assertEquals(View.VISIBLE, service.bubble.getVisibility());
        idle(3);
        assertEquals(View.VISIBLE, service.bubble.getVisibility());
        // Hidden after 4 s in all, but not after 3, so the duration counts whole seconds from the
        // turn.
        idle(1);
        assertEquals(View.GONE, service.bubble.getVisibility());

        service.orientationListener.onOrientationChanged(0);
        // An angle of 0 leaves the hidden bubble hidden.
        assertEquals(View.GONE, service.bubble.getVisibility());
        service.orientationListener.onOrientationChanged(265);
        // After 265 degrees, a tap on the bubble applies landscape, vibrates for the 30 ms set
        // above and hides the bubble.
        service.bubble.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, service.rotationParams.screenOrientation);
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(View.GONE, service.bubble.getVisibility());

        // Back to portrait with automatic portrait on: portrait at once, no bubble
        put(R.string.automatic_portrait_preference, 1);
        service.orientationListener.onOrientationChanged(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, service.rotationParams.screenOrientation);
        assertEquals(View.GONE, service.bubble.getVisibility());
    }

    @Test
    public void previewStaysWhileMainScreenResumedAndHidesOnPause() {
        // The service runs first. Resuming MainActivity afterwards shows the bubble as a preview,
        // and no timer hides it: it stays visible after 30 s and goes only when the activity
        // pauses.
        BubbleService service = start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, service.bubble.getVisibility());
        idle(30);
        assertEquals(View.VISIBLE, service.bubble.getVisibility());
        controller.pause();
        assertEquals(View.GONE, service.bubble.getVisibility());
    }

    @Test
    public void screenOffWithPortraitOnLockAppliesPortrait() {
        put(R.string.enable_preference, 1);
        BubbleService service = start();
        // Sets landscape directly, so the screen-off checks have something to override.
        service.applyRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) runs the broadcast delivery queued on the main looper without moving the clock.
        // With portrait_on_lock unset, landscape stays.
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, service.rotationParams.screenOrientation);

        put(R.string.portrait_on_lock_preference, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Once portrait_on_lock is 1, the next screen-off forces portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, service.rotationParams.screenOrientation);
    }
}
