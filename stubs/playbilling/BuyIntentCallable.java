package playbilling;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/**
 * Stand-in for the billing library's plain buy-intent request: asks the connected store for the
 * intent that buys one product and returns the store's answer.
 */
public final class BuyIntentCallable implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final SkuDetails details;
    private final String skuType;

    public BuyIntentCallable(BillingClientImpl client, SkuDetails details, String skuType) {
        this.client = client;
        this.details = details;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() throws Exception {
        return client.store.getBuyIntent(client.applicationContext.getPackageName(), details.getSku(), skuType);
    }
}
