/*
 * Turns a purchases-updated broadcast into one listener call: the extras' response code becomes
 * the result, and any purchase data becomes a one-item list, while undecodable data reports ERROR
 * with null purchases.
 */
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import logging.BillingLogger;
import playbilling.BillingResult;
import playbilling.BillingResults;
import playbilling.PurchasesUpdatedListener;

/**
 * Stand-in for the billing library's purchases-updated receiver. ProxyBillingActivity broadcasts
 * "com.android.vending.billing.PURCHASES_UPDATED" with the store's "RESPONSE_CODE" and
 * "INAPP_PURCHASE_DATA"; this hands the result and the purchase to the client's listener.
 */
public final class PurchasesReceiver extends BroadcastReceiver {
    public boolean registered;
    public final BroadcastManager manager;
    public final PurchasesUpdatedListener listener;

    public PurchasesReceiver(BroadcastManager manager, PurchasesUpdatedListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingResult result = BillingResults.of(BillingLogger.getResponseCode(intent.getExtras(), "BillingBroadcastManager"));
        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        List<Purchase> purchases = null;
        if (purchaseData != null) {
            try {
                purchases = Collections.singletonList(new Purchase(purchaseData));
            } catch (JSONException e) {
                BillingLogger.warn("BillingBroadcastManager", "Got an exception trying to decode the purchase: " + e);
                result = BillingResults.ERROR;
            }
        }
        listener.handlePurchases(result, purchases);
    }
}
