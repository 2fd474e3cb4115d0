/*
 * Handles an acknowledgement response by showing the long thanks toast and hiding ads on the held
 * MainActivity. The BillingResult is never inspected, so a failed acknowledgement gets the same
 * treatment.
 */
package app.billing;

import android.widget.Toast;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;

import playbilling.AcknowledgeListener;
import playbilling.BillingResult;

public final class PurchaseSuccessCallback implements AcknowledgeListener {
  public final MainActivity activity;

  public PurchaseSuccessCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAcknowledgeResponse(BillingResult billingResult) {
    Toast.makeText(activity, activity.getString(R.string.iap_thanks), Toast.LENGTH_LONG).show();
    activity.hideAds();
  }
}
