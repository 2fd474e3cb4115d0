package settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system accessibility settings, where the app's service can be turned on.
 */
public final class GivePermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public GivePermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
