package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing library's product details: the store's product JSON, kept as text (a)
 * and parsed (b).
 */
public class SkuDetails {
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    public String getType() {
        return b.optString("type");
    }

    public String getSku() {
        return b.optString("productId");
    }

    /** The product's package name, empty when the store gave none. */
    public String c() {
        return b.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
