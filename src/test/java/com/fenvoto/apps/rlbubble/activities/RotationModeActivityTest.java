/*
 * Robolectric tests of RotationModeActivity: the app list it builds from launchable packages, the
 * way row taps store rotation modes through RotationListProvider, that storing a mode closes the
 * cursors it opens, and when the accessibility-permission dialog appears. Each test gets a fresh
 * RotationListProvider singleton in setUp. tearDown closes that provider and clears both the
 * singleton and the static database, so the next test starts from nothing.
 */
package com.fenvoto.apps.rlbubble.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.RotationAccessibilityService;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView.RotationMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import provider.RotationListProvider;
import ui.AppAdapter;

@RunWith(RobolectricTestRunner.class)
public class RotationModeActivityTest {

    /**
     * Robolectric's application for the running test; the package manager, shared preferences and
     * secure settings used below all belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The first test reads RotationListSource.database right after this and inserts into its
        // RotationMode table, so building the provider must leave that database open with the
        // table created.
        RotationListProvider.instance = new RotationListProvider(app);
    }

    @After
    public void tearDown() {
        RotationListProvider.instance.close();
        RotationListProvider.instance = null;
        // The static database is cleared as well as the singleton, so no later test sees a
        // database this test opened or set by hand.
        RotationListProvider.RotationListSource.database = null;
    }

    /**
     * Registers a package with the given label and a main activity carrying an
     * ACTION_MAIN/CATEGORY_LAUNCHER filter; the tests expect apps installed this way to appear in
     * the activity's list.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the text the row's nameView shows, as the "Alpha" and "Beta" checks
        // confirm.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs any work it posted, so rows exist before a test asserts on them.
     */
    private RotationModeActivity launch() {
        RotationModeActivity activity = Robolectric.buildActivity(RotationModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AppAdapter.AppViewHolder row(RotationModeActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position the RecyclerView has not laid
        // out, so this is only called after launch.
        return (AppAdapter.AppViewHolder) activity.appsList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void appsListedByNameWithStoredModesAndTapsStoreModes() {
        install("com.example.beta", "Beta");
        install("com.example.alpha", "Alpha");
        SQLiteDatabase database = RotationListProvider.RotationListSource.database;
        // Stores value 3 for beta; the list later shows this as LANDSCAPE.
        database.execSQL("INSERT INTO RotationMode VALUES(?, ?)", new Object[] {"com.example.beta", 3});
        // Runs any AsyncTask inline on the calling thread, so the list load and the store done by
        // a tap finish before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RotationModeActivity activity = launch();

        // Two apps give four rows: positions 0 and 1 come before the apps, and the apps are sorted
        // by label from position 2, Alpha before Beta, although Beta was installed first.
        assertEquals(4, activity.appsList.getAdapter().getItemCount());
        assertEquals("Alpha", row(activity, 2).nameView.getText().toString());
        // Alpha has no stored row, and it shows LOCKED_ROTATION.
        assertEquals(RotationMode.LOCKED_ROTATION, row(activity, 2).rotationView.getCurrentRotationMode());
        assertEquals("Beta", row(activity, 3).nameView.getText().toString());
        assertEquals(RotationMode.LANDSCAPE, row(activity, 3).rotationView.getCurrentRotationMode());

        // A tap moves Beta from LANDSCAPE to NO_ROTATION. The provider's lists follow: beta is in
        // the no-rotation list, and the landscape list is now empty.
        row(activity, 3).itemLayout.performClick();
        assertEquals(RotationMode.NO_ROTATION, row(activity, 3).rotationView.getCurrentRotationMode());
        assertEquals(Arrays.asList("com.example.beta"), RotationListProvider.Lists.getNoRotationApps());
        assertEquals(0, RotationListProvider.Lists.getLandscapeApps().size());

        // Row 1 stands for the launcher. A tap there stores AUTOMATIC_ROTATION's value under
        // launcher_preference in "RLBPreferences"; the -1 default keeps a missing value from
        // passing.
        row(activity, 1).itemLayout.performClick();
        assertEquals(RotationMode.AUTOMATIC_ROTATION.value,
                app.getSharedPreferences("RLBPreferences", 0).getInt(app.getString(R.string.launcher_preference), -1));
    }

    @Test
    public void storingModeClosesItsCursors() {
        install("com.example.alpha", "Alpha");
        List<Cursor> cursors = new ArrayList<>();
        // A separate in-memory database whose cursor factory records every cursor it makes. One
        // tap on Alpha's row must open exactly one cursor and close it.
        SQLiteDatabase database = SQLiteDatabase.create((db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        });
        // The table is created by hand because no provider set up this database.
        database.execSQL("CREATE TABLE RotationMode(packageName TEXT PRIMARY KEY, rotationMode INTEGER)");
        // Replaces the database the setUp provider opened, so the store the tap triggers runs
        // through the recording factory.
        RotationListProvider.RotationListSource.database = database;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row(launch(), 2).itemLayout.performClick();
        assertEquals(1, cursors.size());
        assertTrue(cursors.get(0).isClosed());
        // Closed here because tearDown only nulls the static field.
        database.close();
    }

    @Test
    public void permissionDialogShowsOnlyWithoutAccessibilityPermission() {
        // The flattened component name of the app's own accessibility service marks it as enabled,
        // so the first launch shows no dialog. An empty setting makes the second launch show
        // activity.dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, RotationAccessibilityService.class).flattenToString());
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        RotationModeActivity activity = launch();
        assertTrue(activity.dialog.isShowing());
        assertSame(activity.dialog, ShadowDialog.getLatestDialog());
    }
}
