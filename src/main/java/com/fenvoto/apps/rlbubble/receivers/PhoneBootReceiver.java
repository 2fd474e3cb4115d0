/*
 * Starts BubbleService on any broadcast with a non-null action, provided the enable preference
 * stores 1 and the app may draw overlays.
 */
package com.fenvoto.apps.rlbubble.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;

public class PhoneBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            final String enablePreference = context.getResources().getString(R.string.enable_preference);
            boolean enable = context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(enablePreference, 0) == 1;

            if (enable && Settings.canDrawOverlays(context)) {

                // Android O and later need startForegroundService here; earlier versions use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, BubbleService.class));
                } else {
                    context.startService(new Intent(context, BubbleService.class));
                }
            }
        }
    }
}
