package helpers;

import android.content.DialogInterface;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Declining to turn the bubble off puts the switch back on.
 */
public final class DisableDeclineListener implements DialogInterface.OnClickListener {
    public final SwitchCompat enableSwitch;

    public DisableDeclineListener(SwitchCompat enableSwitch) {
        this.enableSwitch = enableSwitch;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        enableSwitch.setChecked(true);
    }
}
