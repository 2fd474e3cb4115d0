package app.billing;

import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;

import java.util.List;

public final class SkuDetailsHandler
{
	public final MainActivity activity;
	public final TextView priceView;
	public final boolean showDescription;

	/**
	 * A failed query or a null list changes nothing on screen.
	 */
	public final void updateSkuPrices(v1.e_2 billingResult, List<SkuDetails> skuDetailsList)
	{
		// Response code 0 signals a successful query
		if(billingResult.a == 0 && skuDetailsList != null)
		{
			// Every entry overwrites the same view and listener, so the last entry wins. An empty
			// list leaves the view as it was.
			for(SkuDetails details : skuDetailsList)
			{
				String price = details.b.optString("price");
				this.priceView.setText(price);
				this.priceView.setOnClickListener(new SkuClickListener(this.activity, details));

				if(this.showDescription)
				{
					// iap_desc must take the price string as its format argument.
					this.activity.iapDescriptionView.setText(String.format(this.activity.getString(R.string.iap_desc), price));
				}
			}
		}
	}

	public SkuDetailsHandler(MainActivity activity, TextView priceView, boolean showDescription)
	{
		this.activity = activity;
		this.priceView = priceView;
		this.showDescription = showDescription;
	}
}
