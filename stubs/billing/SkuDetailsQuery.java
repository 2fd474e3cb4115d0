/*
 * Runs as a background Callable: it asks the client's store for the products' details and posts
 * the result and list to the handler on the main thread. A non-OK code gives a null list, OK
 * without DETAILS_LIST an empty one, a JSON error ERROR with null, and any other exception (such
 * as a null store) SERVICE_DISCONNECTED.
 */
package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

import app.billing.SkuDetailsHandler;
import logging.BillingLogger;
import playbilling.BillingResult;
import playbilling.BillingResults;

/**
 * Stand-in for the billing library's details query: asks the connected store for the products'
 * details and hands the result and the details (null on failure) to the handler on the main
 * thread.
 */
public final class SkuDetailsQuery implements Callable<Void> {
    private final BillingClientImpl client;
    private final String skuType;
    private final List<ProductId> productIds;
    private final SkuDetailsHandler handler;

    public SkuDetailsQuery(BillingClientImpl client, String skuType, List<ProductId> productIds, SkuDetailsHandler handler) {
        this.client = client;
        this.skuType = skuType;
        this.productIds = productIds;
        this.handler = handler;
    }

    @Override
    public Void call() {
        ArrayList<String> skus = new ArrayList<>();
        for (ProductId productId : productIds) {
            skus.add(productId.productId);
        }
        BillingResult result;
        List<SkuDetails> detailsList = null;
        try {
            Bundle response = client.store.getSkuDetails(client.applicationContext.getPackageName(), skuType, skus);
            result = BillingResults.of(BillingLogger.getResponseCode(response, "BillingClient"));
            if (result.responseCode == 0) {
                detailsList = new ArrayList<>();
                ArrayList<String> jsonList = response.getStringArrayList("DETAILS_LIST");
                if (jsonList != null) {
                    for (String json : jsonList) {
                        detailsList.add(new SkuDetails(json));
                    }
                }
            }
        } catch (JSONException e) {
            BillingLogger.warn("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
            result = BillingResults.ERROR;
            detailsList = null;
        } catch (Exception e) {
            BillingLogger.warn("BillingClient", "querySkuDetailsAsync got a remote exception (try to reconnect)." + e);
            result = BillingResults.SERVICE_DISCONNECTED;
        }
        BillingResult finalResult = result;
        List<SkuDetails> finalList = detailsList;
        client.uiThreadHandler.post(() -> handler.updateSkuPrices(finalResult, finalList));
        return null;
    }
}
