/*
 * Finishes the activity that showed the overlay permission dialog when the user declines it,
 * because without that permission the bubble's overlay windows cannot be added.
 */
package helpers;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Declining the overlay permission closes the screen.
 */
public final class PermissionDeclineListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public PermissionDeclineListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
