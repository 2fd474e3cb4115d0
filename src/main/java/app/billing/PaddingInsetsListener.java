/*
 * Pads activity content to the system window insets, choosing the activity type from the kind set
 * in the constructor. The Behavior and Notifications screens only pad their scroll view on all
 * four sides. The main screen also places its ad and progress bar above the navigation bar and
 * pads its bottom sheet. Each branch returns the same insets object it received.
 */
package app.billing;

import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.fenvoto.apps.rlbubble.activities.BehaviorActivity;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.activities.NotificationsActivity;

public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener
{
	/**
	 * Fixed by the constructor: 0 Behavior, 1 Main, 2 Notifications. The default branch serves 2,
	 * and target must match that type for the casts to succeed.
	 */
	public final int kind;
	public final Object target;

	@Override
	public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets)
	{
		switch(this.kind)
		{
			case 0:
			{
				BehaviorActivity activity = (BehaviorActivity) this.target;

				// Every side is replaced by the inset, so any padding set earlier on the scroll
				// view is discarded.
				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			case 1:
			{
				MainActivity activity = (MainActivity) this.target;

				FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) activity.adView.getLayoutParams();
				// The ad's bottom margin equals the inset, keeping it above the navigation bar.
				// Its height is the ad size in pixels for this activity.
				adParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
				adParams.height = activity.adView.getAdSize().getHeightInPixels(activity);
				activity.adView.setLayoutParams(adParams);

				FrameLayout.LayoutParams progParams = (FrameLayout.LayoutParams) activity.progressBar.getLayoutParams();
				// A 48 px inset gives the progress bar a 24 px margin, half of the inset.
				progParams.bottomMargin = windowInsets.getSystemWindowInsetBottom() / 2;
				activity.progressBar.setLayoutParams(progParams);

				// As in the other branches, top padding is the inset alone, not added to the
				// existing padding. Example: a 24 px inset gives exactly 24 px.
				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					activity.adView.getAdSize().getHeightInPixels(activity) +
						windowInsets.getSystemWindowInsetBottom());

				// The bottom sheet gets only the bottom inset, so its content sits above the
				// navigation bar, and its other three sides are reset to 0.
				activity.bottomSheet.setPadding(0, 0, 0, windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			default:
			{
				NotificationsActivity activity = (NotificationsActivity) this.target;

				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}
		}
	}

	public PaddingInsetsListener(BehaviorActivity target)
	{
		this.kind = 0;
		this.target = target;
	}

	public PaddingInsetsListener(MainActivity target)
	{
		this.kind = 1;
		this.target = target;
	}

	public PaddingInsetsListener(NotificationsActivity target)
	{
		this.kind = 2;
		this.target = target;
	}
}
