package settings;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Declining the accessibility permission closes the screen.
 */
public final class CancelPermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public CancelPermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
