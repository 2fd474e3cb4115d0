package playbilling;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/**
 * Stand-in for the billing library's buy-intent request with extras: asks the connected store,
 * at the given request version, for the intent that buys the product, passing the extras bundle
 * built from the flow parameters, and returns the store's answer.
 */
public final class BuyIntentWithExtrasCallable implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final int apiVersion;
    private final SkuDetails details;
    private final String skuType;
    private final Bundle extras;

    /** The flow parameters are already folded into extras by the caller. */
    public BuyIntentWithExtrasCallable(BillingClientImpl client, int apiVersion, SkuDetails details, String skuType,
            BillingFlowParams params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.details = details;
        this.skuType = skuType;
        this.extras = extras;
    }

    @Override
    public Bundle call() throws Exception {
        return client.store.getBuyIntentExtraParams(apiVersion, client.applicationContext.getPackageName(), details.getSku(), skuType, extras);
    }
}
