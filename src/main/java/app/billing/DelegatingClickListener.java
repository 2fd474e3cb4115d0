/*
 * Routes a click to one of two actions, chosen by which constructor built the listener. It either
 * hides the main activity's bottom sheet or forwards the click to a list row's rotation view
 * through performClick.
 */
package app.billing;

import android.view.View;

import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import ui.AppAdapter;

public final class DelegatingClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;

	@Override
	public final void onClick(View view)
	{
		switch(this.kind)
		{
			case 0:
			{
				((MainActivity) this.target).bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
				break;
			}

			// Kind 1, set by the view holder constructor, is the only value reaching this branch.
			default:
			{
				((AppAdapter.AppViewHolder) this.target).rotationView.performClick();
				break;
			}
		}
	}

	public DelegatingClickListener(final MainActivity target)
	{
		this.kind = 0;
		this.target = target;
	}

	public DelegatingClickListener(final AppAdapter.AppViewHolder target)
	{
		this.kind = 1;
		this.target = target;
	}
}
