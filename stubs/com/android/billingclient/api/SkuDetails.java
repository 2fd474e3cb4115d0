package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing library's product details: the store's product JSON, kept as text
 * and parsed.
 */
public class SkuDetails {
    public final String originalJson;
    public final JSONObject parsedJson;

    public SkuDetails(String json) throws JSONException {
        this.originalJson = json;
        this.parsedJson = new JSONObject(json);
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    /** The product's package name, empty when the store gave none. */
    public String getPackageName() {
        return parsedJson.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
