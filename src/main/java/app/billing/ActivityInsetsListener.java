/*
 * Adjusts activity views to the system window insets so that content clears the status and
 * navigation bars. Each constructor stores a kind code and the target. onApplyWindowInsets
 * switches on that code, casts target back to the matching type, and pads its scroll view or list.
 * Every branch returns the same insets object it received.
 */
package app.billing;

import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.fenvoto.apps.rlbubble.activities.AboutActivity;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.activities.RotationModeActivity;

public final class ActivityInsetsListener implements View.OnApplyWindowInsetsListener
{
	/**
	 * Set once by the constructor used, from 0 to 3. It must match target's runtime type, or the
	 * cast in the chosen branch throws ClassCastException.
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
				AboutActivity activity = (AboutActivity) this.target;

				// Left, right and bottom padding are replaced by the insets, but top adds the
				// inset to the current top padding. With 16 px already there and a 24 px inset,
				// the top becomes 40 px.
				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					activity.scrollView.getPaddingTop() + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			case 1:
			{
				MainActivity activity = (MainActivity) this.target;

				activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					activity.scrollView.getPaddingTop() + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			case 2:
			{
				// Here target is the RemoveAdsChecker, and every view is reached through its
				// activity field.
				RemoveAdsChecker activityHolder = (RemoveAdsChecker) this.target;

				FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) activityHolder.activity.adView.getLayoutParams();
				// A bottom margin equal to the inset lifts the ad above the navigation bar. Its
				// height comes from the ad size converted to pixels for this activity.
				adParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
				adParams.height = activityHolder.activity.adView.getAdSize().getHeightInPixels(activityHolder.activity);
				activityHolder.activity.adView.setLayoutParams(adParams);

				FrameLayout.LayoutParams progParams = (FrameLayout.LayoutParams) activityHolder.activity.progressBar.getLayoutParams();
				// The progress bar is raised by only half the bottom inset: a 48 px inset gives a
				// 24 px margin, and integer division drops any odd pixel.
				progParams.bottomMargin = windowInsets.getSystemWindowInsetBottom() / 2;
				activityHolder.activity.progressBar.setLayoutParams(progParams);

				// Bottom padding reserves room for the ad as well as the navigation bar. For
				// example, a 150 px ad plus a 48 px inset gives 198 px.
				activityHolder.activity.scrollView.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					activityHolder.activity.scrollView.getPaddingTop() + windowInsets.getSystemWindowInsetTop(),
					windowInsets.getSystemWindowInsetRight(),
					activityHolder.activity.adView.getAdSize().getHeightInPixels(activityHolder.activity) +
						windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}

			// Kind 3, from the RotationModeActivity constructor, is the only value that reaches
			// this branch.
			default:
			{
				RotationModeActivity activity = (RotationModeActivity) this.target;
				final int actionBarHeight;
				final TypedValue typedValue = new TypedValue();

				// Resolves the theme's action bar height in pixels. If the attribute cannot be
				// resolved, the height stays 0 and only the status bar inset is added at the top.
				if(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
				{
					actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
				}
				else
				{
					actionBarHeight = 0;
				}

				// Unlike the scroll view cases, top padding is set outright rather than added to
				// existing padding. For example, a 24 px inset plus a 56 px action bar gives 80
				// px.
				activity.appsList.setPadding(
					windowInsets.getSystemWindowInsetLeft(),
					windowInsets.getSystemWindowInsetTop() + actionBarHeight,
					windowInsets.getSystemWindowInsetRight(),
					windowInsets.getSystemWindowInsetBottom());

				return windowInsets;
			}
		}
	}

	public ActivityInsetsListener(final AboutActivity target)
	{
		this.kind = 0;
		this.target = target;
	}

	public ActivityInsetsListener(final MainActivity target)
	{
		this.kind = 1;
		this.target = target;
	}

	public ActivityInsetsListener(final RemoveAdsChecker target)
	{
		this.kind = 2;
		this.target = target;
	}

	public ActivityInsetsListener(final RotationModeActivity target)
	{
		this.kind = 3;
		this.target = target;
	}
}
