/*
 * Confirms the disable dialog by writing 0 to enable_preference through SettingsHelper and then
 * stopping BubbleService.
 */
package helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.services.BubbleService;

import settings.SettingsHelper;

/**
 * Confirms turning the bubble off: stores enable 0 and stops BubbleService.
 */
public final class DisableConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TextView descText;

    public DisableConfirmListener(MainActivity activity, TextView descText) {
        this.activity = activity;
        this.descText = descText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsHelper.putInt(activity, activity.getResources().getString(R.string.enable_preference), 0);
        // Stopping the service runs its onDestroy, which removes the bubble and rotation overlay
        // windows and unregisters the screen-off receiver.
        activity.stopService(new Intent(activity, BubbleService.class));
    }
}
