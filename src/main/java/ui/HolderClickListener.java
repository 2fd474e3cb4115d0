/*
 * Forwards a click anywhere on an app row to that row's rotation view, so tapping the row acts
 * like tapping the control.
 */
package ui;

import android.view.View;

public final class HolderClickListener implements View.OnClickListener {
    public final AppAdapter.AppViewHolder holder;

    public HolderClickListener(AppAdapter.AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.rotationView.performClick();
    }
}
