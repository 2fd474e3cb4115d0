/*
 * Starts a purchase when a product option is tapped. The bottom sheet is hidden, the one
 * SkuDetails given at construction is wrapped in a list and checked, and flow parameters are
 * filled in. The activity's billing client is then checked for readiness and for the features the
 * request needs. If every check passes, a buy-intent request runs asynchronously and is awaited;
 * it carries an extras bundle when the client supports extra params. The returned PendingIntent is
 * launched through ProxyBillingActivity. Unsupported features, service errors and timeouts are
 * each reported as a single BillingResult through deliverPurchasesResult, and a successful launch
 * reports nothing.
 */
package app.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import logging.BillingLogger;
import playbilling.BillingFlowParams;
import playbilling.BillingResult;
import playbilling.BillingResults;
import playbilling.BuyIntentCallable;
import playbilling.BuyIntentWithExtrasCallable;

public final class PurchaseClickListener implements View.OnClickListener {
  /**
   * Supplies the bottom sheet, the billing client and the launching intent that are read during a
   * click.
   */
  public final MainActivity activity;
  /**
   * The single product bought through this listener; a null value makes onClick throw
   * IllegalArgumentException after the sheet is already hidden.
   */
  public final SkuDetails details;

  public PurchaseClickListener(MainActivity activity, SkuDetails details) {
    this.activity = activity;
    this.details = details;
  }

  @Override
  public final void onClick(View view) {
    // The sheet is hidden before any check, so it stays hidden even when the click later throws or
    // reports a failure.
    activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    // Wrapping the one SkuDetails in a list lets the list-based checks and parameters below treat
    // it as a one-item purchase.
    ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    skuDetailsList.add(details);
    BillingResult billingResult;
    if (skuDetailsList.isEmpty()) {
      throw new IllegalArgumentException("SkuDetails must be provided.");
    }
    for (SkuDetails item : skuDetailsList) {
      if (item == null) {
        throw new IllegalArgumentException("SKU cannot be null.");
      }
    }
    // A pair where either side is "play_pass_subs" is exempt; any other pair must share both type
    // and package name with the first SKU.
    if (skuDetailsList.size() > 1) {
      SkuDetails firstDetails = skuDetailsList.get(0);
      String type = firstDetails.getType();
      for (int i = 0; i < skuDetailsList.size(); i++) {
        SkuDetails otherDetails = skuDetailsList.get(i);
        if (!type.equals("play_pass_subs") && !otherDetails.getType().equals("play_pass_subs") && !type.equals(otherDetails.getType())) {
          throw new IllegalArgumentException("SKUs should have the same type.");
        }
      }
      String packageName = firstDetails.getPackageName();
      for (int i = 0; i < skuDetailsList.size(); i++) {
        SkuDetails otherDetails = skuDetailsList.get(i);
        if (!type.equals("play_pass_subs") && !otherDetails.getType().equals("play_pass_subs") && !packageName.equals(otherDetails.getPackageName())) {
          throw new IllegalArgumentException("All SKUs must have the same package name.");
        }
      }
    }
    BillingFlowParams billingFlowParams = new BillingFlowParams();
    // packageNameSet is true when the first SKU's package name is non-empty. With the other fields
    // fixed at null, 0 and false below, it is the only field that can make hasExtraParams true.
    billingFlowParams.packageNameSet = !skuDetailsList.get(0).getPackageName().isEmpty();
    billingFlowParams.accountId = null;
    billingFlowParams.obfuscatedProfileId = null;
    billingFlowParams.oldSkuPurchaseToken = null;
    billingFlowParams.prorationMode = 0;
    billingFlowParams.skuDetailsList = skuDetailsList;
    billingFlowParams.vrPurchaseFlow = false;
    // The cast throws ClassCastException if the activity holds another client type; the capability
    // fields read below are fields of BillingClientImpl.
    BillingClientImpl billingClient = (BillingClientImpl) activity.billingClient;
    // Each unsupported case sets billingResult and reaches the single deliverPurchasesResult call
    // at the end. Only the offer-token, non-zero-response and launch paths return early.
    if (!billingClient.isReady()) {
      // No buy intent is requested while the client is not ready; this result is delivered by the
      // call at the end.
      billingResult = BillingResults.SERVICE_DISCONNECTED;
    } else {
      // detailsList is a separate copy of the parameter list. Its first entry supplies the item
      // type, the package name and the primary SKU for the request.
      ArrayList<SkuDetails> detailsList = new ArrayList<>();
      detailsList.addAll(billingFlowParams.skuDetailsList);
      SkuDetails primaryDetails = detailsList.get(0);
      String itemType = primaryDetails.getType();
      // Only the item type "subs" needs subscriptionsSupported; for example, an "inapp" SKU passes
      // even when subscriptions are unsupported.
      if (!itemType.equals("subs") || billingClient.subscriptionsSupported) {
        // With the fixed values above, this equals packageNameSet, so an SKU with an empty package
        // name passes the next check even on clients without extra-param support.
        boolean hasExtraParams = billingFlowParams.vrPurchaseFlow || billingFlowParams.accountId != null || billingFlowParams.obfuscatedProfileId != null || billingFlowParams.prorationMode != 0 || billingFlowParams.packageNameSet;
        if (!hasExtraParams || billingClient.extraParamsSupported) {
          // A single SKU always passes here; only more than one SKU needs multiItemSupported.
          if (detailsList.size() <= 1 || billingClient.multiItemSupported) {
            String skusText = "";
            // Builds a comma-separated text of the SKUs' string forms for the log messages. With
            // entries A and B, the first pass gives "A, " and the second gives "A, B", because no
            // separator follows the last entry.
            for (int index = 0; index < detailsList.size(); index++) {
              String current = String.valueOf(skusText);
              String next = String.valueOf(detailsList.get(index));
              StringBuilder sb = new StringBuilder(current.length() + next.length());
              sb.append(current);
              sb.append(next);
              skusText = sb.toString();
              if (index < detailsList.size() - 1) {
                String joined = String.valueOf(skusText);
                skusText = joined.concat(", ");
              }
            }
            int skusLength = String.valueOf(skusText).length();
            int typeLength = itemType.length();
            // The capacity is only a size hint: 41 is the length of the two fixed pieces, 28 plus
            // 13 characters, so the message fits without the builder growing.
            StringBuilder message = new StringBuilder(skusLength + 41 + typeLength);
            message.append("Constructing buy intent for ");
            message.append(skusText);
            message.append(", item type: ");
            message.append(itemType);
            BillingLogger.debug("BillingClient", message.toString());
            // One of the two branches below always assigns this, and both build a callable over
            // the primary SKU and item type.
            Callable callable = null;
            // When extra params are supported, the request carries an extras bundle; otherwise a
            // plain buy-intent call is made without one.
            if (billingClient.extraParamsSupported) {
              Bundle bundle = new Bundle();
              // The library version is always put in the bundle; each later entry is added only
              // when its source value is set.
              bundle.putString("playBillingLibraryVersion", billingClient.libraryVersion);
              int prorationMode = billingFlowParams.prorationMode;
              if (prorationMode != 0) {
                bundle.putInt("prorationMode", prorationMode);
              }
              if (!TextUtils.isEmpty(billingFlowParams.accountId)) {
                bundle.putString("accountId", billingFlowParams.accountId);
              }
              if (!TextUtils.isEmpty(billingFlowParams.obfuscatedProfileId)) {
                bundle.putString("obfuscatedProfileId", billingFlowParams.obfuscatedProfileId);
              }
              if (billingFlowParams.vrPurchaseFlow) {
                bundle.putBoolean("vr", true);
              }
              if (!TextUtils.isEmpty(null)) {
                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
              }
              if (!TextUtils.isEmpty(billingFlowParams.oldSkuPurchaseToken)) {
                bundle.putString("oldSkuPurchaseToken", billingFlowParams.oldSkuPurchaseToken);
              }
              if (!TextUtils.isEmpty(null)) {
                bundle.putString("oldSkuPurchaseId", null);
              }
              if (!TextUtils.isEmpty(null)) {
                bundle.putString("paymentsPurchaseParams", null);
              }
              // enablePendingPurchases is sent only when the client both supports pending
              // purchases and has them enabled.
              if (billingClient.pendingPurchasesSupported && billingClient.pendingPurchasesEnabled) {
                bundle.putBoolean("enablePendingPurchases", true);
              }
              // These are parallel per-SKU lists. All but skuDetailsTokens get one entry per SKU,
              // so index i in each of them refers to detailsList entry i. skuDetailsTokens
              // receives only non-empty tokens and can therefore be shorter.
              ArrayList<String> skuDetailsTokens = new ArrayList<>();
              ArrayList<String> offerIdTokens = new ArrayList<>();
              ArrayList<String> offerIds = new ArrayList<>();
              ArrayList<Integer> offerTypes = new ArrayList<>();
              ArrayList<String> serializedDocids = new ArrayList<>();
              int count = detailsList.size();
              boolean hasOfferIdToken = false;
              boolean hasOfferId = false;
              // An int used as a 0/1 flag and combined with |= like the boolean flags beside it.
              int hasOfferType = 0;
              boolean hasSerializedDocid = false;
              for (int index = 0; index < count; index++) {
                SkuDetails itemDetails = detailsList.get(index);
                // optString returns an empty string for a missing key, so an absent
                // skuDetailsToken counts as empty and is not collected.
                boolean tokenEmpty = itemDetails.parsedJson.optString("skuDetailsToken").isEmpty();
                int offerTypeFlag = 0;
                if (!tokenEmpty) {
                  skuDetailsTokens.add(itemDetails.parsedJson.optString("skuDetailsToken"));
                }
                String json = itemDetails.originalJson;
                String offerIdToken = "";
                // The raw JSON in itemDetails.originalJson is parsed again here. If it fails to
                // parse, the token stays empty instead of aborting the purchase.
                try {
                  offerIdToken = new JSONObject(json).optString("offer_id_token");
                } catch (JSONException ignored) {
                }
                String offerId = itemDetails.parsedJson.optString("offer_id");
                // optInt yields 0 for a missing offer_type, and 0 leaves the offer-type flag
                // unset.
                int offerType = itemDetails.parsedJson.optInt("offer_type");
                String serializedDocid = itemDetails.parsedJson.optString("serializedDocid");
                offerIdTokens.add(offerIdToken);
                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                offerIds.add(offerId);
                hasOfferId |= !TextUtils.isEmpty(offerId);
                offerTypes.add(Integer.valueOf(offerType));
                // Example: offer_type values 0 and 2 give flags 0 and 1, so hasOfferType becomes 1
                // and the whole list [0, 2] is sent, zero included.
                if (offerType != 0) {
                  offerTypeFlag = 1;
                }
                hasOfferType |= offerTypeFlag;
                hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                serializedDocids.add(serializedDocid);
              }
              // Each list goes into the bundle only when at least one entry is non-empty or
              // non-zero, and it is then sent whole.
              if (!skuDetailsTokens.isEmpty()) {
                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
              }
              if (hasOfferIdToken) {
                // Offer tokens need offerTokensSupported. Without it, OFFER_TOKEN_UNSUPPORTED is
                // reported and the method returns, so no second result is delivered.
                if (!billingClient.offerTokensSupported) {
                  billingClient.deliverPurchasesResult(BillingResults.OFFER_TOKEN_UNSUPPORTED);
                  return;
                }
                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
              }
              if (hasOfferId) {
                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
              }
              if (hasOfferType != 0) {
                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
              }
              if (hasSerializedDocid) {
                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
              }
              boolean packageNameIncluded;
              // packageNameIncluded mirrors packageNameSet: both test the first SKU's package name.
              if (!TextUtils.isEmpty(primaryDetails.getPackageName())) {
                bundle.putString("skuPackageName", primaryDetails.getPackageName());
                packageNameIncluded = true;
              } else {
                packageNameIncluded = false;
              }
              if (!TextUtils.isEmpty(null)) {
                bundle.putString("accountName", null);
              }
              // With several SKUs, the first is the primary item and the rest are sent by SKU id
              // and type, in list order.
              if (detailsList.size() > 1) {
                ArrayList<String> additionalSkus = new ArrayList<>(detailsList.size() - 1);
                ArrayList<String> additionalSkuTypes = new ArrayList<>(detailsList.size() - 1);
                for (int index = 1; index < detailsList.size(); index++) {
                  additionalSkus.add(detailsList.get(index).getSku());
                  additionalSkuTypes.add(detailsList.get(index).getType());
                }
                bundle.putStringArrayList("additionalSkus", additionalSkus);
                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
              }
              // A PROXY_PACKAGE extra on the activity's launching intent is forwarded together
              // with that package's version name, which is read from the PackageManager.
              if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                bundle.putString("proxyPackage", proxyPackage);
                try {
                  bundle.putString("proxyPackageVersion", billingClient.applicationContext.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                } catch (PackageManager.NameNotFoundException ignored) {
                  // If that package is not installed, the fixed text "package not found" is sent
                  // as the version and the purchase goes on.
                  bundle.putString("proxyPackageVersion", "package not found");
                }
              }
              // Request version chosen from the client's capabilities and the flow parameters
              int billingType;
              // Example: with skuPackageNameSupported and a non-empty package name the value is
              // 15. Otherwise a client with pending-purchase support gets 9, and any other client
              // gets 6 here, because vrPurchaseFlow is false.
              if (billingClient.skuPackageNameSupported && packageNameIncluded) {
                billingType = 15;
              } else if (billingClient.pendingPurchasesSupported) {
                billingType = 9;
              } else {
                billingType = billingFlowParams.vrPurchaseFlow ? 7 : 6;
              }
              callable = new BuyIntentWithExtrasCallable(billingClient, billingType, primaryDetails, itemType, billingFlowParams, bundle);
            } else {
              // Without extra-param support no bundle is built, so offer data, the package name
              // and proxy details are not sent.
              callable = new BuyIntentCallable(billingClient, primaryDetails, itemType);
            }
            // The request runs through executeAsync with the UI-thread handler, and get below
            // waits at most 5000 ms on this thread for the result bundle.
            Future future = billingClient.executeAsync(callable, 5000L, null, billingClient.uiThreadHandler);
            try {
              Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
              int responseCode = BillingLogger.getResponseCode(response, "BillingClient");
              // The whole response bundle is logged before its code is checked.
              BillingLogger.dumpBundle(response, "BillingClient");
              // A non-zero code is passed on unchanged in a new BillingResult, and the method
              // returns before the final deliverPurchasesResult.
              if (responseCode != 0) {
                // Capacity 52 is the 41-character prefix plus 11, which is room for any int such
                // as -2147483648; it is only a hint.
                StringBuilder errorMessage = new StringBuilder(52);
                errorMessage.append("Unable to buy item, Error response code: ");
                errorMessage.append(responseCode);
                BillingLogger.warn("BillingClient", errorMessage.toString());
                BillingResult errorResult = new BillingResult();
                errorResult.responseCode = responseCode;
                billingClient.deliverPurchasesResult(errorResult);
                return;
              }
              // The PendingIntent is relayed through ProxyBillingActivity. This path returns
              // without delivering a result.
              Intent intent = new Intent(activity, ProxyBillingActivity.class);
              intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
              activity.startActivity(intent);
              return;
            } catch (TimeoutException | CancellationException ignored) {
              int textLength = String.valueOf(skusText).length();
              StringBuilder timeoutMessage = new StringBuilder(textLength + 68);
              timeoutMessage.append("Time out while launching billing flow: ; for sku: ");
              timeoutMessage.append(skusText);
              timeoutMessage.append("; try to reconnect");
              BillingLogger.warn("BillingClient", timeoutMessage.toString());
              billingResult = BillingResults.SERVICE_TIMEOUT;
            } catch (Exception ignored) {
              int textLength = String.valueOf(skusText).length();
              StringBuilder failureMessage = new StringBuilder(textLength + 69);
              failureMessage.append("Exception while launching billing flow: ; for sku: ");
              failureMessage.append(skusText);
              failureMessage.append("; try to reconnect");
              BillingLogger.warn("BillingClient", failureMessage.toString());
              billingResult = BillingResults.SERVICE_DISCONNECTED;
            }
          } else {
            // Reached only with more than one SKU on a client lacking multiItemSupported.
            BillingLogger.warn("BillingClient", "Current client doesn't support multi-item purchases.");
            billingResult = BillingResults.MULTI_ITEM_UNSUPPORTED;
          }
        } else {
          BillingLogger.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
          // Reached only when packageNameSet is true on a client lacking extraParamsSupported.
          billingResult = BillingResults.EXTRA_PARAMS_UNSUPPORTED;
        }
      } else {
        BillingLogger.warn("BillingClient", "Current client doesn't support subscriptions.");
        // Reached only for a "subs" SKU on a client lacking subscriptionsSupported.
        billingResult = BillingResults.SUBSCRIPTIONS_UNSUPPORTED;
      }
    }
    // Success returns earlier, so this single call covers every path that set billingResult,
    // timeouts and exceptions included.
    billingClient.deliverPurchasesResult(billingResult);
  }
}
