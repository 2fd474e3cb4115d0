package com.fenvoto.apps.rlbubble.services;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

import provider.RotationListProvider;

/**
 * Hands the rotation mode stored for the app that comes to the front to the running bubble.
 */
public class RotationAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null
                || event.getClassName() == null || BubbleService.instance == null) return;
        String packageName = event.getPackageName().toString();
        if (packageName.equals(getPackageName())) return;

        // Only an activity of the app counts as the app coming to the front; the keyboard, the
        // notification shade and other system windows change window state too.
        try {
            getPackageManager().getActivityInfo(new ComponentName(packageName, event.getClassName().toString()), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        BubbleService.instance.setAppMode(getMode(packageName));
    }

    /**
     * The home launcher's mode comes from launcher_preference, any other app's from the lists in
     * the same order the rotation modes screen reads them; LOCKED_ROTATION when none is stored.
     */
    private RotationModeImageView.RotationMode getMode(String packageName) {
        ResolveInfo home = getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        if (home != null && packageName.equals(home.activityInfo.packageName)) {
            int launcherMode = getSharedPreferences("RLBPreferences", MODE_PRIVATE)
                    .getInt(getString(R.string.launcher_preference), 1);
            for (RotationModeImageView.RotationMode mode : RotationModeImageView.RotationMode.values()) {
                if (mode.value == launcherMode) return mode;
            }
            return RotationModeImageView.RotationMode.LOCKED_ROTATION;
        }

        if (RotationListProvider.instance == null) {
            RotationListProvider.instance = new RotationListProvider(this);
        }
        if (RotationListProvider.Lists.getNoRotationApps().contains(packageName))
            return RotationModeImageView.RotationMode.NO_ROTATION;
        if (RotationListProvider.Lists.getAutoRotationApps().contains(packageName))
            return RotationModeImageView.RotationMode.AUTOMATIC_ROTATION;
        if (RotationListProvider.Lists.getLandscapeApps().contains(packageName))
            return RotationModeImageView.RotationMode.LANDSCAPE;
        if (RotationListProvider.Lists.getUnspecifiedApps().contains(packageName))
            return RotationModeImageView.RotationMode.UNSPECIFIED;
        return RotationModeImageView.RotationMode.LOCKED_ROTATION;
    }

    @Override
    public void onInterrupt() {
    }
}
