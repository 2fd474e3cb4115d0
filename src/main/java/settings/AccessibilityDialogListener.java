package settings;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the accessibility permission dialog closes the screen.
 */
public final class AccessibilityDialogListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public AccessibilityDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
