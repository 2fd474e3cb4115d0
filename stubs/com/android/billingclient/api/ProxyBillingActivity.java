/*
 * The buy intent is launched only on first creation, so a recreated activity waits for the pending
 * result instead; a failed launch or a result without extras broadcasts response code 6, from
 * BillingLogger.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import logging.BillingLogger;

/**
 * Stand-in for the billing library's proxy activity: launches the store's buy intent
 * ("BUY_INTENT") for a result, then broadcasts "com.android.vending.billing.PURCHASES_UPDATED"
 * with the store's response code and purchase data, and finishes.
 */
public class ProxyBillingActivity extends Activity {
    private static final int REQUEST_CODE_PURCHASE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
            try {
                startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                BillingLogger.warn("ProxyBillingActivity", "Got exception while trying to start a purchase flow: " + e);
                sendPurchasesUpdated(null);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PURCHASE) {
            sendPurchasesUpdated(data == null ? null : data.getExtras());
        }
        finish();
    }

    private void sendPurchasesUpdated(Bundle result) {
        Intent broadcast = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("RESPONSE_CODE", BillingLogger.getResponseCode(result, "ProxyBillingActivity"));
        if (result != null) {
            broadcast.putExtra("INAPP_PURCHASE_DATA", result.getString("INAPP_PURCHASE_DATA"));
        }
        sendBroadcast(broadcast);
    }
}
