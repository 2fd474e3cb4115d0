/*
 * Handles a pick in the side dialog: the chosen index is stored, its label is shown, and a running
 * bubble is moved at once.
 */
package helpers;

import android.content.DialogInterface;
import android.widget.TextView;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.services.BubbleService;

import settings.SettingsHelper;

/**
 * Stores the chosen side (the item index), shows its name and refreshes a running bubble.
 */
public final class SideChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TextView sideText;
    public final CharSequence[] items;

    public SideChoiceListener(MainActivity activity, TextView sideText, CharSequence[] items) {
        this.activity = activity;
        this.sideText = sideText;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored as is, so the item order must match BubbleService.refresh: 1 top, 2
        // right, 3 bottom, 4 centre, and 0 or any other index the left edge.
        SettingsHelper.putInt(activity, activity.getResources().getString(R.string.side_preference), which);
        sideText.setText(items[which]);
        dialog.dismiss();

        // Null when the service is not running; in that case the new side is applied later, when
        // the service's onCreate calls refresh.
        if (BubbleService.instance != null) {
            BubbleService.instance.refresh();
        }
    }
}
