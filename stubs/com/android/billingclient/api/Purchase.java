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
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        this.c = new JSONObject(json);
    }

    /** Null when the purchase has no token. */
    public String getPurchaseToken() {
        return c.optString("purchaseToken", null);
    }

    /** The purchased product ids: the "productIds" array, or else the single "productId". */
    public ArrayList<String> b() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = c.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }

    /** Stand-in for the result of an owned-purchases query: its result and purchases. */
    public static class PurchasesResult {
        public final BillingResult b;
        public final List<Purchase> a;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.b = result;
            this.a = purchases;
        }
    }
}
