/*
 * Routes three callbacks through one object whose target is set by the constructor used: an
 * AppAdapter, a RemoveAdsChecker or a MainActivity. Each callback casts target back to the type it
 * needs. A rotation-mode change is saved to settings, an acknowledgement shows thanks and hides
 * ads, and handlePurchases acknowledges a new purchase.
 */
package app.billing;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

import java.util.List;

import ui.AppAdapter;
import playbilling.AcknowledgeListener;
import playbilling.AcknowledgePurchaseParams;
import playbilling.BillingResult;
import playbilling.PurchasesUpdatedListener;
import settings.SettingsHelper;

public final class PurchaseAckListener implements AcknowledgeListener, PurchasesUpdatedListener, RotationModeImageView.OnRotationModeChangedListener {
  /**
   * Only the methods matching the constructor used may be called; the others cast target to a
   * different type and throw ClassCastException.
   */
  public final Object target;

  public PurchaseAckListener(AppAdapter appAdapter) {
    this.target = appAdapter;
  }

  @Override
  public void onRotationModeChanged(RotationModeImageView rotationModeImageView) {
    AppAdapter appAdapter = (AppAdapter) this.target;
    Context context = appAdapter.context;
    // Stores the mode's numeric value under the key read from the launcher_preference string
    // resource.
    SettingsHelper.putInt(context, context.getResources().getString(R.string.launcher_preference), rotationModeImageView.getCurrentRotationMode().value);
  }

  public PurchaseAckListener(RemoveAdsChecker removeAdsChecker) {
    this.target = removeAdsChecker;
  }

  @Override
  public void onAcknowledgeResponse(BillingResult billingResult) {
    RemoveAdsChecker removeAdsChecker = (RemoveAdsChecker) this.target;
    Toast.makeText(removeAdsChecker.activity, removeAdsChecker.activity.getString(R.string.iap_thanks), Toast.LENGTH_LONG).show();
    removeAdsChecker.activity.hideAds();
  }

  public PurchaseAckListener(MainActivity mainActivity) {
    this.target = mainActivity;
  }

  public void handlePurchases(BillingResult billingResult, List<Purchase> list) {
    MainActivity mainActivity = (MainActivity) this.target;
    // Continues only for response code 0 with a non-empty list, and only the first purchase in
    // that list is examined.
    if (!(billingResult.responseCode != 0 || list == null || list.size() <= 0)) {
      Purchase purchase = list.get(0);
      // A missing acknowledged field counts as true, so only an explicit false leads to
      // acknowledgement.
      if (!purchase.parsedJson.optBoolean("acknowledged", true)) {
        String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken == null) {
          throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = new AcknowledgePurchaseParams();
        acknowledgePurchaseParams.purchaseToken = purchaseToken;
        // PurchaseSuccessCallback shows the thanks toast and hides ads when the acknowledgement
        // answers.
        mainActivity.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new PurchaseSuccessCallback(mainActivity));
      }
    }
  }
}
