/*
 * Positions a banner ad and a progress bar above the navigation bar, and pads an activity's
 * scrolling content so it clears both the system bars and the ad. The ad view and progress bar are
 * passed in at construction. The scrolling view is read from the target activity once kind has
 * picked its type. Each branch first applies the same ad and progress bar layout, then pads the
 * scroll view or list using the ad height measured against that activity.
 */
package app.billing;

import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenvoto.apps.rlbubble.activities.AboutActivity;
import com.fenvoto.apps.rlbubble.activities.BehaviorActivity;
import com.fenvoto.apps.rlbubble.activities.NotificationsActivity;
import com.fenvoto.apps.rlbubble.activities.RotationModeActivity;
import com.google.android.gms.ads.AdView;

public final class AdInsetsListener implements View.OnApplyWindowInsetsListener
{
	/**
	 * Fixed by the constructor used: 0 About, 1 Behavior, 2 Notifications, 3 RotationMode. Kind 3
	 * falls to the default branch, and target must have the matching type for the cast to succeed.
	 */
	public final int kind;
	public final Object target;
	/**
	 * The ad view and progress bar must carry FrameLayout.LayoutParams, because every branch casts
	 * their layout params to that type.
	 */
	public final AdView adView;
	public final ProgressBar progressBar;

	@Override
	public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets)
	{
		switch(this.kind)
		{
			case 0:
			{
				AboutActivity activity = (AboutActivity) this.target;

				// Setting bottomMargin to the inset lifts the ad above the navigation bar. The
				// params are passed back through setLayoutParams so the changed values are applied
				// in layout.
				FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) this.adView.getLayoutParams();
				adParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
				adParams.height = this.adView.getAdSize().getHeightInPixels(activity);
				this.adView.setLayoutParams(adParams);

				FrameLayout.LayoutParams progParams = (FrameLayout.LayoutParams) this.progressBar.getLayoutParams();
				// Half the bottom inset is used, so a 48 px inset gives the progress bar a 24 px
				// margin.
				progParams.bottomMargin = windowInsets.getSystemWindowInsetBottom() / 2;
				this.progressBar.setLayoutParams(progParams);

				// Top adds the inset to the current top padding. Bottom is the ad height plus the
				// inset, for example 150 + 48 = 198 px, so the last content can scroll clear of
				// the ad.
				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					activity.scrollView.getPaddingTop() + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					this.adView.getAdSize().getHeightInPixels(activity) +
						windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			case 1:
			{
				BehaviorActivity activity = (BehaviorActivity) this.target;

				FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) this.adView.getLayoutParams();
				adParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
				adParams.height = this.adView.getAdSize().getHeightInPixels(activity);
				this.adView.setLayoutParams(adParams);

				FrameLayout.LayoutParams progParams = (FrameLayout.LayoutParams) this.progressBar.getLayoutParams();
				progParams.bottomMargin = windowInsets.getSystemWindowInsetBottom() / 2;
				this.progressBar.setLayoutParams(progParams);

				// Same padding rule as the About branch; only the activity type differs.
				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					activity.scrollView.getPaddingTop() + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					this.adView.getAdSize().getHeightInPixels(activity) +
						windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			case 2:
			{
				NotificationsActivity activity = (NotificationsActivity) this.target;

				FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) this.adView.getLayoutParams();
				adParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
				adParams.height = this.adView.getAdSize().getHeightInPixels(activity);
				this.adView.setLayoutParams(adParams);

				FrameLayout.LayoutParams progParams = (FrameLayout.LayoutParams) this.progressBar.getLayoutParams();
				progParams.bottomMargin = windowInsets.getSystemWindowInsetBottom() / 2;
				this.progressBar.setLayoutParams(progParams);

				// Again the current top padding grows by the inset each time this runs, while the
				// other sides are replaced outright.
				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					activity.scrollView.getPaddingTop() + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					this.adView.getAdSize().getHeightInPixels(activity) +
						windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			default:
			{
				RotationModeActivity activity = (RotationModeActivity) this.target;

				FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) this.adView.getLayoutParams();
				adParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
				adParams.height = this.adView.getAdSize().getHeightInPixels(activity);
				this.adView.setLayoutParams(adParams);

				FrameLayout.LayoutParams progParams = (FrameLayout.LayoutParams) this.progressBar.getLayoutParams();
				progParams.bottomMargin = windowInsets.getSystemWindowInsetBottom() / 2;
				this.progressBar.setLayoutParams(progParams);

				final int actionBarHeight;
				final TypedValue typedValue = new TypedValue();

				// If the theme has no action bar size, the height falls back to 0 and the list's
				// top padding is just the status bar inset.
				if(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
				{
					actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
				}
				else
				{
					actionBarHeight = 0;
				}

				// The list's top padding is set outright as action bar height plus the top inset,
				// for example 56 + 24 = 80 px. Its bottom reserves the ad height plus the
				// navigation inset.
				activity.appsList.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					actionBarHeight + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					this.adView.getAdSize().getHeightInPixels(activity) +
						windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}
		}
	}

	/**
	 * Each constructor fixes kind to match its target type, and all of them take the same ad view
	 * and progress bar pair.
	 */
	public AdInsetsListener(AboutActivity target, AdView adView, ProgressBar progressBar)
	{
		this.kind = 0;
		this.target = target;
		this.adView = adView;
		this.progressBar = progressBar;
	}

	public AdInsetsListener(BehaviorActivity target, AdView adView, ProgressBar progressBar)
	{
		this.kind = 1;
		this.target = target;
		this.adView = adView;
		this.progressBar = progressBar;
	}

	public AdInsetsListener(NotificationsActivity target, AdView adView, ProgressBar progressBar)
	{
		this.kind = 2;
		this.target = target;
		this.adView = adView;
		this.progressBar = progressBar;
	}

	public AdInsetsListener(RotationModeActivity target, AdView adView, ProgressBar progressBar)
	{
		this.kind = 3;
		this.target = target;
		this.adView = adView;
		this.progressBar = progressBar;
	}
}
