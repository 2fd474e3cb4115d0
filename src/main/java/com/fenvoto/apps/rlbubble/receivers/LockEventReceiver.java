/*
 * Handles any broadcast with a non-null action. When the enable preference stores 1, it starts
 * BubbleService if overlays are allowed. If the portrait-on-lock preference also stores 1, it
 * forces portrait through the static BubbleService.instance.
 */
package com.fenvoto.apps.rlbubble.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;

public class LockEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            final String enablePreference = context.getResources().getString(R.string.enable_preference);
            boolean enable = context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(enablePreference, 0) == 1;

            if (enable) {

                if (Settings.canDrawOverlays(context)) {
                    // Android O and later require startForegroundService for a start from a
                    // receiver; earlier versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, BubbleService.class));
                    } else {
                        context.startService(new Intent(context, BubbleService.class));
                    }
                }

                final String onLockPreference = context.getResources().getString(R.string.portrait_on_lock_preference);
                boolean onLock = context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(onLockPreference, 0) == 1;

                // This runs outside the overlay check, so portrait is requested even when the
                // service start above was skipped.
                if (onLock)
                    BubbleService.instance.applyRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
