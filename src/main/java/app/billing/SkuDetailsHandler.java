/*
 * Shows a queried product's price and makes tapping the price start a purchase. After a successful
 * query, each returned SkuDetails overwrites the price text and click listener, so with several
 * items the last one is what stays. When showDescription is set, the description text is also
 * filled in with the price.
 */
package app.billing;

import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;

import java.util.List;

import playbilling.BillingResult;

public final class SkuDetailsHandler
{
	public final MainActivity activity;
	public final TextView priceView;
	public final boolean showDescription;

	public final void updateSkuPrices(BillingResult billingResult, List<SkuDetails> skuDetailsList)
	{
		// Response code 0 signals a successful query
		if(billingResult.responseCode == 0 && skuDetailsList != null)
		{
			for(SkuDetails details : skuDetailsList)
			{
				String price = details.parsedJson.optString("price");
				this.priceView.setText(price);
				this.priceView.setOnClickListener(new PurchaseClickListener(this.activity, details));

				if(this.showDescription)
				{
					// The iap_desc string serves as a format pattern with the price as its
					// argument.
					this.activity.donateDescText.setText(String.format(this.activity.getString(R.string.iap_desc), price));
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
