package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playbilling.BillingResult;

/**
 * Stand-in for the billing library's purchase: the store's purchase JSON.
 */
public class Purchase {
    public final JSONObject parsedJson;

    public Purchase(String json) throws JSONException {
        this.parsedJson = new JSONObject(json);
    }

    /** Null when the purchase has no token. */
    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken", null);
    }

    /** The purchased product ids: the "productIds" array, or else the single "productId". */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = parsedJson.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (parsedJson.has("productId")) {
            skus.add(parsedJson.optString("productId"));
        }
        return skus;
    }

    /** Stand-in for the result of an owned-purchases query: its result and purchases. */
    public static class PurchasesResult {
        public final BillingResult billingResult;
        public final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.billingResult = result;
            this.purchasesList = purchases;
        }
    }
}
