/*
 * Exercises MainActivity under Robolectric across its screen. It covers first-use routing, the
 * enable switch and its confirm dialog, and the overlay permission. It also covers the colour,
 * size, side and offset controls, the screen buttons, the model-specific card, the auto-rotation
 * card and the donate sheet. Results are read back from the "RLBPreferences" file, from
 * Robolectric's record of started and stopped activities and services, and from the latest shown
 * dialog. setUp grants overlay drawing and marks first use so launches reach the main screen.
 * tearDown resets the static state the activity leaves behind.
 */
package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import provider.RotationListProvider;
import settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted by default so the permission dialog shows only in the test that revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsHelper.putInt(app, app.getString(R.string.first_use_preference), 1);
    }

    @After
    public void tearDown() {
        // Statics outlive a single test. close relies on the test's launch having created the
        // provider.
        MainActivity.isResumed = false;
        RotationListProvider.instance.close();
        RotationListProvider.instance = null;
        RotationListProvider.RotationListSource.database = null;
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns -1 for an absent key, so a test can tell "never written" from a stored 0.
     */
    private int pref(int key) {
        return app.getSharedPreferences("RLBPreferences", 0).getInt(app.getString(key), -1);
    }

    private static void idle() {
        // Advances the main looper by one second so posted and delayed work runs, such as dialog
        // callbacks and observer notices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void denyWriteSettings() {
        // Sets the write-settings app op to errored, so the app reads as lacking the settings
        // permission.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void firstUseOpensWelcomeOnce() {
        // Clearing the file also drops the first-use mark set in setUp.
        app.getSharedPreferences("RLBPreferences", 0).edit().clear().commit();
        launch();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first launch must have stored the mark, so the second launch starts nothing.
        launch();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void enableSwitchStartsAndStopsBubble() {
        MainActivity activity = launch();
        // Turning on stores 1 and starts BubbleService.
        activity.enableSwitch.performClick();
        assertEquals(1, pref(R.string.enable_preference));
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the settings permission (granted by default here) turning off asks; "no" keeps it on.
        activity.enableSwitch.performClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.enableSwitch.isChecked());
        assertEquals(1, pref(R.string.enable_preference));
        assertNull(shadowOf(app).getNextStoppedService());

        // Without the settings permission, turning off skips the question: it stores 0 and stops
        // the service at once.
        denyWriteSettings();
        activity.enableSwitch.performClick();
        assertEquals(0, pref(R.string.enable_preference));
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionDialogShowsAndSwitchChangesNothing() {
        // Revoked before launch, so the activity shows its permission dialog on start.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch();
        assertTrue(dialog().isShowing());
        assertSame(activity.dialog, dialog());
        // While the permission is missing, the switch writes nothing (the key stays absent, read
        // as -1) and starts no service.
        activity.enableSwitch.performClick();
        assertEquals(-1, pref(R.string.enable_preference));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pickedColourIsStoredAndShown() {
        MainActivity activity = launch();
        activity.backgroundColorButton.performClick();
        AlertDialog picker = dialog();
        ((ColorPickerView) picker.findViewById(com.skydoves.colorpickerview.R.id.colorPickerView)).setInitialColor(0xFF00FF00);
        // Lets the picker deliver the colour set directly on its view, as a drag would, before OK
        // is pressed.
        idle();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF00FF00, pref(R.string.background_color_preference));
        // OK both stores the ARGB value and paints the preview view with it.
        assertEquals(0xFF00FF00, ((ColorDrawable) activity.backgroundColorView.getBackground()).getColor());
    }

    @Test
    public void whiteColoursSurviveRecreation() {
        SettingsHelper.putInt(app, app.getString(R.string.background_color_preference), Color.WHITE);
        SettingsHelper.putInt(app, app.getString(R.string.icon_color_preference), Color.WHITE);
        // After recreation with both colours white, the stored values stay white and the icon
        // preview still shows white.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(Color.WHITE, pref(R.string.background_color_preference));
        assertEquals(Color.WHITE, pref(R.string.icon_color_preference));
        assertEquals(Color.WHITE, ((ColorDrawable) activity.iconColorView.getBackground()).getColor());
    }

    @Test
    public void sizeBarSnapsAndLabels() {
        MainActivity activity = launch();
        SeekBar bar = activity.sizeSeekBar;
        // While dragging, the label follows the progress (10 reads small) but nothing is stored.
        bar.setProgress(10);
        assertEquals(app.getString(R.string.small), activity.sizeText.getText().toString());
        bar.setProgress(60);
        // On release, 60 snaps to 50, the medium step, and size 1 is stored.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1, pref(R.string.size_preference));
        assertEquals(50, bar.getProgress());
        assertEquals(app.getString(R.string.medium), activity.sizeText.getText().toString());
    }

    @Test
    public void sideDialogStoresSideCenterLocksOffsetAndOffsetIsStored() {
        MainActivity activity = launch();
        // During the drag the offset is stored as progress divided by 100, so 37 gives 0.37, and
        // the bar stays fully opaque.
        activity.offsetSeekBar.setProgress(37);
        assertEquals(0.37f, app.getSharedPreferences("RLBPreferences", 0).getFloat(app.getString(R.string.offset_preference), -1), 1e-6);
        assertEquals(1f, activity.offsetSeekBar.getAlpha(), 0);

        activity.sideButton.performClick();
        AlertDialog sides = dialog();
        // Picking list position 4 stores side 4, which the label shows as center. It also dims the
        // offset bar to half alpha and closes the dialog.
        sides.getListView().performItemClick(null, 4, 4);
        assertEquals(4, pref(R.string.side_preference));
        assertEquals(app.getString(R.string.center), activity.sideText.getText().toString());
        assertEquals(0.5f, activity.offsetSeekBar.getAlpha(), 0);
        assertFalse(sides.isShowing());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = launch();
        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.btn_behavior, R.id.btn_rotation_modes, R.id.btn_notifications};
        Class<?>[] screens = {BehaviorActivity.class, RotationModeActivity.class, NotificationsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void huaweiCardShowsOnlyForTheModelAndCloseDismissesForGood() {
        // A shown card has a parent, and with the emulator's own model the card is detached.
        assertNull(launch().huaweiInfoLayout.getParent());
        String model = Build.MODEL;
        // Build.MODEL is static, so it is set by reflection and restored in finally, which keeps
        // other tests on the default model.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "HUAWEI");
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertNotNull(controller.get().huaweiInfoLayout.getParent());
            // Closing detaches the card and stores the dismissal, so a recreated activity keeps it
            // hidden.
            controller.get().huaweiInfoCloseButton.performClick();
            assertNull(controller.get().huaweiInfoLayout.getParent());
            assertEquals(1, pref(R.string.item_huawei_info_dismissed_preference));
            assertNull(controller.recreate().get().huaweiInfoLayout.getParent());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        }
    }

    @Test
    public void autoRotationCardFollowsSystemSetting() {
        autoRotation(1);
        // While the activity lives the card follows the setting: attached at 1, removed at 0,
        // attached again at 1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.automaticRotationInfo.getParent());
        autoRotation(0);
        assertNull(activity.automaticRotationInfo.getParent());
        autoRotation(1);
        assertNotNull(activity.automaticRotationInfo.getParent());
        // After destroy no content observer remains on the auto-rotation setting, so the activity
        // unregisters what it registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
    }

    private void autoRotation(int on) {
        // Writes the system setting and idles so the observer's notice reaches the activity.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on);
        idle();
    }

    @Test
    public void donateOpensSheetAndShadeClosesIt() {
        MainActivity activity = launch();
        // Idling lets the bottom sheet finish settling before its state is read. Clicking the
        // shadow view then hides the sheet.
        activity.donateButton.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
        activity.shadowView.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
    }
}
