/*
 * Covers the cancel path of the disable dialog, so the switch is turned back on whether the dialog
 * is declined or cancelled.
 */
package helpers;

import android.content.DialogInterface;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Cancelling the disable dialog puts the switch back on.
 */
public final class DisableDialogCancelListener implements DialogInterface.OnCancelListener {
    public final SwitchCompat enableSwitch;

    public DisableDialogCancelListener(SwitchCompat enableSwitch) {
        this.enableSwitch = enableSwitch;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        enableSwitch.setChecked(true);
    }
}
