package com.android.billingclient.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import logging.BillingLogger;
import playbilling.BillingResult;
import playbilling.BillingResults;

/**
 * Stand-in for the billing library's owned-purchases query: asks the connected store for the
 * purchases of one product type. The list is empty, never null, when the store names none.
 */
public final class QueryPurchasesCallable implements Callable<Purchase.PurchasesResult> {
    private final BillingClientImpl client;
    private final String skuType;

    public QueryPurchasesCallable(BillingClientImpl client, String skuType) {
        this.client = client;
        this.skuType = skuType;
    }

    @Override
    public Purchase.PurchasesResult call() throws Exception {
        Bundle response = client.store.getPurchases(client.applicationContext.getPackageName(), skuType);
        BillingResult result = BillingResults.of(BillingLogger.getResponseCode(response, "BillingClient"));
        List<Purchase> purchases = new ArrayList<>();
        ArrayList<String> jsonList = response == null ? null : response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (result.responseCode == 0 && jsonList != null) {
            for (String json : jsonList) {
                purchases.add(new Purchase(json));
            }
        }
        return new Purchase.PurchasesResult(result, purchases);
    }
}
