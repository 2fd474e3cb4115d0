/*
 * Lists the installed apps that have a launch intent, each with the rotation mode stored for it,
 * loading them off the main thread. onCreate sets up the toolbar, list and back arrow, then starts
 * LoadAppsTask. It shows a banner ad only while the remove-ads preference is 0. The task calls
 * getInstalledApps, sorts the result, prepends two placeholders and builds the adapter in the
 * background; onPostExecute then attaches the adapter and hides the progress bar. The apps and
 * adapter fields are written by the task and read afterwards on the main thread. onResume rechecks
 * the accessibility permission on every return and shows or dismisses a permission dialog.
 */
package com.fenvoto.apps.rlbubble.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AdInsetsListener;
import app.billing.ActivityInsetsListener;
import app.billing.NameComparator;
import app.billing.RotationModeEventHandler;
import helpers.PermissionDeclineListener;
import helpers.PermissionDialogCancelListener;
import model.AppInfo;
import provider.RotationListProvider;
import settings.GivePermissionListener;
import settings.SettingsHelper;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import ui.AppAdapter;

public class RotationModeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fallback for the remove-ads preference. Because it equals the 0 tested in onCreate, a
     * missing preference means ads are shown.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Last permission dialog shown by onResume, kept so that a later resume with the permission
     * granted can dismiss it.
     */
    public AlertDialog dialog;

    public Toolbar toolbar;
    public ImageView backButton;
    public ProgressBar progressBar;

    public RecyclerView appsList;

    /**
     * Assigned on the background thread by LoadAppsTask, together with adapter; both are null
     * until the task has run.
     */
    public List<AppInfo> apps;
    public AppAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated views take the chosen theme.
        setTheme(SettingsHelper.getThemeResId(this));
        setContentView(R.layout.activity_rotation_mode);

        toolbar = findViewById(R.id.toolbar);
        // These layout flags let the window draw behind the system bars; the insets listener below
        // then pads the toolbar instead.
        toolbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Pads left, top and right by the system insets so the toolbar's contents clear the status
        // bar and side insets, keeps the bottom padding at 0, and passes the insets on unchanged.
        toolbar.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            toolbar.setPadding(windowInsets.getSystemWindowInsetLeft(),
                    windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(),
                    0);
            return windowInsets;
        });

        appsList = findViewById(R.id.installed_apps_list);
        appsList.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        backButton = findViewById(R.id.iv_arrow_back);
        backButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);

        appsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Until onPostExecute attaches the adapter, the list stays empty and the progress bar
        // shows.
        new LoadAppsTask().execute();

        final String remove_ads_preference = getString(R.string.remove_ads_preference);
        int remove_ads = getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(remove_ads_preference, DEFAULT_VALUE);
        // Only a stored 0, or no stored value, loads an ad; any other value hides the ad container
        // instead. Either way exactly one insets listener is registered: on the ad view here, or
        // on the list in the else branch.
        if (remove_ads == 0) {
            AdView adView = findViewById(R.id.adView);
            ProgressBar adProgressBar = findViewById(R.id.ad_progress_bar);
            MobileAds.initialize(this, RotationModeEventHandler.INSTANCE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setOnApplyWindowInsetsListener(new AdInsetsListener(this, adView, adProgressBar));
        } else {
            FrameLayout adViewLayout = findViewById(R.id.adViewLayout);
            adViewLayout.setVisibility(View.GONE);
            appsList.setOnApplyWindowInsetsListener(new ActivityInsetsListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so coming back from settings after granting the permission
        // closes a dialog left open.
        if (SettingsHelper.hasAccessibilityPermission(this)) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } else {
            AlertDialog.Builder builder;
            // The dialog style follows the app's dark or light theme.
            if (SettingsHelper.isDarkTheme(this)) {
                builder = new AlertDialog.Builder(this, R.style.DarkAlertDialogTheme);
            } else {
                builder = new AlertDialog.Builder(this, R.style.LightAlertDialogTheme);
            }
            builder.setTitle(getResources().getString(R.string.missing_permission));
            builder.setMessage(getResources().getString(R.string.accessibility_permission_dialog_desc));
            builder.setPositiveButton(getResources().getString(R.string.give_permission),
                    new GivePermissionListener(this));
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new PermissionDeclineListener(this));
            builder.setOnCancelListener(new PermissionDialogCancelListener(this));
            // Cancelable, so back or an outside tap routes to PermissionDialogCancelListener
            // rather than to either button.
            builder.setCancelable(true);
            // Each resume without permission builds and shows a new dialog and replaces the
            // previous reference.
            dialog = builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        if (v == backButton) finish();
    }

    /**
     * Inner, non-static class, so it can write the activity's apps and adapter fields and pass
     * RotationModeActivity.this to the adapter.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            apps = getInstalledApps();
            // Sorted before the placeholders are inserted, so they stay at positions 0 and 1
            // whatever the comparator would do with their null names.
            apps.sort(NameComparator.INSTANCE);
            // Two empty entries at the head of the list
            apps.add(0, new AppInfo(RotationModeImageView.RotationMode.NO_ROTATION, null, null, null));
            apps.add(0, new AppInfo(RotationModeImageView.RotationMode.NO_ROTATION, null, null, null));
            // Built in the background but attached to the RecyclerView only in onPostExecute,
            // which runs on the main thread.
            adapter = new AppAdapter(RotationModeActivity.this, apps);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            appsList.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one AppInfo per installed package that has a non-null versionName and a launch
     * intent. Its mode comes from the first list that contains its package name.
     */
    private List<AppInfo> getInstalledApps() {
        List<AppInfo> appInfoList = new ArrayList<>();
        List<String> no_rotation = RotationListProvider.Lists.getNoRotationApps();
        List<String> landscape = RotationListProvider.Lists.getLandscapeApps();
        List<String> auto_rotate = RotationListProvider.Lists.getAutoRotationApps();
        List<String> unspecified = RotationListProvider.Lists.getUnspecifiedApps();
        // Flags 0 ask for no extra package details; only the package name, versionName and
        // applicationInfo are used below.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            // Packages without a versionName are left out.
            if (packageInfo.versionName != null) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                // Packages with no launcher entry are left out, so only apps a user can open
                // appear.
                if (intent != null) {
                    String name = packageInfo.applicationInfo.loadLabel(getPackageManager())
                            .toString();
                    String packageName = packageInfo.packageName;
                    Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());

                    // The lists are checked in the order no-rotation, auto-rotate, landscape,
                    // unspecified, and a package in none of them gets LOCKED_ROTATION. For
                    // example, a package in both the landscape and auto-rotate lists gets
                    // AUTOMATIC_ROTATION because auto-rotate is tested first.
                    if (no_rotation.contains(packageName))
                        appInfoList.add(new AppInfo(RotationModeImageView.RotationMode.NO_ROTATION, name, packageName, icon));
                    else if (auto_rotate.contains(packageName))
                        appInfoList.add(new AppInfo(RotationModeImageView.RotationMode.AUTOMATIC_ROTATION, name, packageName, icon));
                    else if (landscape.contains(packageName))
                        appInfoList.add(new AppInfo(RotationModeImageView.RotationMode.LANDSCAPE, name, packageName, icon));
                    else if (unspecified.contains(packageName))
                        appInfoList.add(new AppInfo(RotationModeImageView.RotationMode.UNSPECIFIED, name, packageName, icon));
                    else
                        appInfoList.add(new AppInfo(RotationModeImageView.RotationMode.LOCKED_ROTATION, name, packageName, icon));
                }
            }
        }
        return appInfoList;
    }
}
