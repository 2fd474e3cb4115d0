/*
 * Gives the cancel path of the overlay permission dialog the same result as declining: the
 * activity is finished.
 */
package helpers;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the overlay permission dialog closes the screen.
 */
public final class PermissionDialogCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public PermissionDialogCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
