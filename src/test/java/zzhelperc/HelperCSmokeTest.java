package zzhelperc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.AboutActivity;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.activities.RotationModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import provider.RotationListProvider;
import settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class HelperCSmokeTest {
    @Test
    public void provider() {
        Context c = ApplicationProvider.getApplicationContext();
        RotationListProvider.instance = new RotationListProvider(c);
        SQLiteDatabase db = RotationListProvider.RotationListSource.database;
        ContentValues v = new ContentValues();
        v.put("packageName", "a.b"); v.put("rotationMode", 3);
        db.insertWithOnConflict("RotationMode", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        v.put("packageName", "c.d"); v.put("rotationMode", 0);
        db.insertWithOnConflict("RotationMode", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        assertEquals(List.of("a.b"), RotationListProvider.Lists.getLandscapeApps());
        assertEquals(List.of("c.d"), RotationListProvider.Lists.getNoRotationApps());
        assertEquals(List.of(), RotationListProvider.Lists.getUnspecifiedApps());
        assertEquals(List.of("a.b"), RotationListProvider.Lists.getLandscapeApps());
    }

    @Test
    public void access() {
        Context c = ApplicationProvider.getApplicationContext();
        assertFalse(SettingsHelper.hasAccessibilityPermission(c));
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "x/y:com.fenvoto.apps.rlbubble/.services.RotationAccessibilityService");
        assertTrue(SettingsHelper.hasAccessibilityPermission(c));
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.fenvoto.apps.rlbubble/com.fenvoto.apps.rlbubble.services.RotationAccessibilityService");
        assertTrue(SettingsHelper.hasAccessibilityPermission(c));
    }

    @Test
    public void main() {
        RotationListProvider.instance = null;
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.sideButton.performClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.center), a.sideText.getText().toString());
        assertEquals(4, a.getSharedPreferences("RLBPreferences", 0).getInt(a.getString(R.string.side_preference), -1));
        a.backgroundColorButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.donateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.aboutButton.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.backArrow.performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void rotationDialog() {
        RotationModeActivity r = Robolectric.buildActivity(RotationModeActivity.class).setup().get();
        assertTrue(r.dialog.isShowing());
    }
}
