/*
 * Handles the billing connection's response. On response code 0 it queries details for the five
 * remove_ads SKUs into the activity's price views, then waits for the owned in-app purchases. A
 * matching purchase whose state maps to 2 clears the remove-ads setting, shows the donate views
 * and loads a banner ad. The first matching purchase in any other state hides ads, is acknowledged
 * if needed, and ends the method.
 */
package app.billing;

import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesCallable;
import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import logging.BillingLogger;
import playbilling.AcknowledgePurchaseParams;
import playbilling.BillingResult;
import playbilling.BillingResults;
import playbilling.ResponseListener;
import settings.SettingsHelper;

public class RemoveAdsChecker implements ResponseListener {
  public final MainActivity activity;

  public RemoveAdsChecker(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(BillingResult billingResult) {
    Purchase.PurchasesResult purchases;
    // Any other response code skips all queries and leaves the ads state unchanged.
    if (billingResult.responseCode == 0) {
      MainActivity.querySkuDetails(activity, "remove_ads", activity.firstIapText, true);
      MainActivity.querySkuDetails(activity, "remove_ads_2", activity.secondIapText, false);
      MainActivity.querySkuDetails(activity, "remove_ads_3", activity.thirdIapText, false);
      MainActivity.querySkuDetails(activity, "remove_ads_4", activity.fourthIapText, false);
      MainActivity.querySkuDetails(activity, "remove_ads_5", activity.fifthIapText, false);
      BillingClientImpl billingClient = (BillingClientImpl) activity.billingClient;
      if (!billingClient.isReady()) {
        purchases = new Purchase.PurchasesResult(BillingResults.SERVICE_DISCONNECTED, null);
      } else if (TextUtils.isEmpty("inapp")) {
        BillingLogger.warn("BillingClient", "Please provide a valid SKU type.");
        purchases = new Purchase.PurchasesResult(BillingResults.DEVELOPER_ERROR, null);
      } else {
        // Waits at most 5000 ms. A timeout or cancellation becomes SERVICE_TIMEOUT and any other
        // failure becomes ERROR, each wrapped in a PurchasesResult instead of being thrown.
        Future future = billingClient.executeAsync(new QueryPurchasesCallable(billingClient, "inapp"), 5000L, null, billingClient.uiThreadHandler);
        try {
          purchases = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException ignored) {
          purchases = new Purchase.PurchasesResult(BillingResults.SERVICE_TIMEOUT, null);
        } catch (Exception ignored) {
          purchases = new Purchase.PurchasesResult(BillingResults.ERROR, null);
        }
      }
      for (Purchase purchase : purchases.purchasesList) {
        // A purchase matches when any of its SKUs is one of the five remove_ads ids; purchases
        // that don't match are skipped.
        if (!purchase.getSkus().contains("remove_ads") && !purchase.getSkus().contains("remove_ads_2") && !purchase.getSkus().contains("remove_ads_3") && !purchase.getSkus().contains("remove_ads_4") && !purchase.getSkus().contains("remove_ads_5")) {
          continue;
        } else if ((purchase.parsedJson.optInt("purchaseState", 1) != 4 ? 1 : 2) != 1) {
          // Raw state 4 counts as state 2, every other value as state 1
          SettingsHelper.putInt(activity, activity.getString(R.string.remove_ads_preference), 0);
          // This branch does not return, so later matching purchases are still examined.
          activity.donateButton.setVisibility(View.VISIBLE);
          activity.donateDivider.setVisibility(View.VISIBLE);
          // EmptyCallback ignores the initialisation event.
          MobileAds.initialize(activity, EmptyCallback.INSTANCE);
          AdRequest adRequest = new AdRequest.Builder().build();
          activity.adView.loadAd(adRequest);
          activity.adView.setOnApplyWindowInsetsListener(new ActivityInsetsListener(this));
        } else {
          // Ads are hidden before acknowledgement is attempted, so they are hidden whether or not
          // an acknowledgement is needed.
          activity.hideAds();
          // A missing acknowledged field is read as true, so only an explicit false triggers
          // acknowledgement.
          if (!purchase.parsedJson.optBoolean("acknowledged", true)) {
            String purchaseToken = purchase.getPurchaseToken();
            if (purchaseToken == null) {
              throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams = new AcknowledgePurchaseParams();
            acknowledgePurchaseParams.purchaseToken = purchaseToken;
            // The listener wrapping this checker shows the thanks toast and hides ads again when
            // the response arrives, whatever its code.
            activity.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new PurchaseAckListener(this));
            return;
          }
          // Either way, the first purchase reaching this branch ends the method, and later
          // purchases are not examined.
          return;
        }
      }
      return;
    }
  }
}
