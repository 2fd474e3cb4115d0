/*
 * Restarts BubbleService after this app's own package is replaced. It does so only when the enable
 * preference stores 1 and the app may draw overlays.
 */
package com.fenvoto.apps.rlbubble.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction can return null, so it is checked before equals; any other action is ignored.
        if (intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            boolean enabled;
            final String enable_preference = context.getResources().getString(R.string.enable_preference);
            // Only a stored 1 counts as enabled; a missing key reads as 0, which means disabled.
            enabled = context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(enable_preference, 0) == 1;

            if (enabled && Settings.canDrawOverlays(context)) {
                final String enablePreference = context.getResources().getString(R.string.enable_preference);
                boolean enable = context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(enablePreference, 0) == 1;

                if (enable) {

                    // From Android O on, a service started from the background must use
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, BubbleService.class));
                    } else {
                        context.startService(new Intent(context, BubbleService.class));
                    }

                }
            }
        }
    }
}
