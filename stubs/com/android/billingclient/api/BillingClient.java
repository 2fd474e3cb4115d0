package com.android.billingclient.api;

import playbilling.AcknowledgeListener;
import playbilling.AcknowledgePurchaseParams;

/**
 * Stand-in for the billing library's client, as MainActivity holds it.
 */
public abstract class BillingClient {
    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgeListener listener);
}
