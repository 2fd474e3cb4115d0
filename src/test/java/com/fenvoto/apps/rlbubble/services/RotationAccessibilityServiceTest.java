/*
 * Checks how RotationAccessibilityService, on window-change events, applies per-app rotation modes
 * through a created BubbleService. The video app has LANDSCAPE stored in the RotationMode table.
 * The home app, found through its home filter, follows launcher_preference, which is set to
 * NO_ROTATION. The notes app has no stored mode. A held mode also keeps a turn from offering the
 * bubble. An app without a mode sets orientation to unspecified, and a turn then offers the
 * bubble.
 */
package com.fenvoto.apps.rlbubble.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import provider.RotationListProvider;
import settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class RotationAccessibilityServiceTest {

    @After
    public void tearDown() {
        // The static instance and the provider state persist across tests, so they are cleared
        // here.
        BubbleService.instance = null;
        if (RotationListProvider.instance != null) RotationListProvider.instance.close();
        RotationListProvider.instance = null;
        RotationListProvider.RotationListSource.database = null;
    }

    /**
     * Builds a TYPE_WINDOW_STATE_CHANGED event naming the activity's package and class, the event
     * the service is fed to learn which app is in front.
     */
    private static AccessibilityEvent front(ComponentName activity) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(activity.getPackageName());
        event.setClassName(activity.getClassName());
        return event;
    }

    @Test
    public void appModeInFrontHoldsOrientationOrLeavesTurningToBubble() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName video = new ComponentName("com.example.video", "com.example.video.Player");
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(video);
        packages.addActivityIfNotPresent(notes);
        packages.addActivityIfNotPresent(home);
        // ACTION_MAIN with CATEGORY_HOME and CATEGORY_DEFAULT lets the home package resolve as the
        // home screen, so it takes launcher_preference rather than a stored row.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(home, homeFilter);

        RotationListProvider.instance = new RotationListProvider(app);
        ContentValues values = new ContentValues();
        values.put("packageName", video.getPackageName());
        values.put("rotationMode", RotationModeImageView.RotationMode.LANDSCAPE.value);
        // Goes straight into the table the provider opened; rotationMode holds the enum's int
        // value.
        RotationListProvider.RotationListSource.database.insert("RotationMode", null, values);
        // NO_ROTATION for the launcher appears as SCREEN_ORIENTATION_PORTRAIT once home is in
        // front.
        SettingsHelper.putInt(app, app.getString(R.string.launcher_preference), RotationModeImageView.RotationMode.NO_ROTATION.value);

        // Only created, not started; that is enough for the accessibility service to reach it.
        BubbleService bubble = Robolectric.buildService(BubbleService.class).create().get();
        RotationAccessibilityService service = Robolectric.buildService(RotationAccessibilityService.class).create().get();

        service.onAccessibilityEvent(front(video));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, bubble.rotationParams.screenOrientation);
        // A 90-degree turn while landscape is held leaves the bubble hidden.
        bubble.orientationListener.onOrientationChanged(90);
        assertEquals(View.GONE, bubble.bubble.getVisibility());

        service.onAccessibilityEvent(front(home));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, bubble.rotationParams.screenOrientation);

        service.onAccessibilityEvent(front(notes));
        // Notes has no stored mode, so orientation returns to unspecified, and the same 90-degree
        // turn now shows the bubble.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, bubble.rotationParams.screenOrientation);
        bubble.orientationListener.onOrientationChanged(90);
        assertEquals(View.VISIBLE, bubble.bubble.getVisibility());
    }
}
